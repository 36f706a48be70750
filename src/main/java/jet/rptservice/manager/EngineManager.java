/*
 * Builds a new JREngine for a report set that a running view opens through a component's link or a
 * master-detail link. Both paths call newEngine to bind the set, the parent's catalog and any
 * runtime settings. Each then asks the engine to set itself up against the parent, and returns the
 * engine only when that succeeds.
 */
package jet.rptservice.manager;

import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.bean.JREngine;
import jet.report.JetLink;
import jet.report.JetRptField;
import jet.report.SubReportLinks;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.util.RuntimeInfo;

/**
 * Creates the report engines that a running report view opens: the engine of a linked report
 * (a link of one of its components) and the engine of a detail report (a master-detail link).
 * The new engine runs the given report set with the parent's catalog.
 */
public class EngineManager {

	/**
	 * Has only static methods, so it is never instantiated.
	 */
	private EngineManager() {
	}

	/**
	 * @param rptSet the linked report set, loaded.
	 * @param parentEngine the view engine whose component holds the link.
	 * @param componentName the instance name of that component.
	 * @param link the link of the component.
	 * @param linkTarget the names of the components of the linked report the link filters.
	 * @param runtimeInfo the runtime settings of the new engine, or null.
	 * @return the engine, or null when it cannot be set up.
	 */
	public static JREngine createLinkedReportEngine(JetRptReportSet rptSet, JReportEngine parentEngine,
			String componentName, JetLink link, Vector linkTarget, RuntimeInfo runtimeInfo) {
		String[] names = JetRptField.parseRptName(link.getReportName());
		// The parsed name is read by position: index 1 is the report and index 2 is the view. An
		// empty or missing report falls back to the set's current report, and a missing view falls
		// back to that report's current view.
		String rptName = names.length > 1 ? names[1] : null;
		if (rptName == null || rptName.length() == 0)
			rptName = rptSet.getCurReportId();
		String viewName = names.length > 2 ? names[2] : null;
		if (viewName == null || viewName.length() == 0)
			viewName = rptSet.getReport(rptName).getCurViewName();

		Object value = link.getValue();
		// A link value that is not a SubReportLinks gives an empty sub link list instead of
		// failing.
		List subLinks = value instanceof SubReportLinks ? ((SubReportLinks) value).links : new Vector();
		JetObject component = parentEngine.getReport().nameToObject(componentName);
		JetProperty style = component == null ? null : component.nameToProperty("TransferStyle");
		// Style transfer is on only when the component exists and its TransferStyle is a
		// JetBoolean set to true.
		boolean transferStyle = style instanceof JetBoolean && ((JetBoolean) style).get();

		JREngine engine = newEngine(rptSet, parentEngine, runtimeInfo);
		LinkInfo info = new LinkInfo(rptName, viewName, transferStyle, componentName, subLinks, linkTarget);
		// When setup fails, the engine just built is dropped and null is returned.
		return engine.createLinkedReportEngine(info, parentEngine) ? engine : null;
	}

	/**
	 * @param rptSet the detail report set, loaded.
	 * @param parentEngine the view engine of the master.
	 * @param componentName the instance name of the master component that holds the link.
	 * @param info the master-detail link.
	 * @param params the request; its "runtime_info" is the runtime settings of the new engine.
	 * @return the engine, or null when it cannot be set up.
	 */
	public static JREngine createDetailReportEngine(JetRptReportSet rptSet, JReportEngine parentEngine,
			String componentName, MasterDetailInfo info, java.util.Map params) {
		// A runtime_info entry that is not a RuntimeInfo makes the cast throw. A null map or a
		// missing entry keeps the engine's defaults.
		JREngine engine = newEngine(rptSet, parentEngine, params == null ? null : (RuntimeInfo) params.get("runtime_info"));
		return engine.createDetailReportEngine(info, parentEngine) ? engine : null;
	}

	private static JREngine newEngine(JetRptReportSet rptSet, JReportEngine parentEngine, RuntimeInfo runtimeInfo) {
		JREngine engine = new JREngine();
		engine.setReportSet(rptSet);
		// the parent's catalog, and the set's own name: the linked set engine is told apart by it
		engine.setCatalogBean(parentEngine::getUniverse);
		engine.setReportName(rptSet.getFullFileName());
		if (runtimeInfo != null)
			engine.setRuntimeInfo(runtimeInfo);
		return engine;
	}
}
