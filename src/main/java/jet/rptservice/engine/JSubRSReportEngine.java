/*
 * Builds each view engine of a report in a sub report set as a JSubReportEngine over the set
 * engine's universe. The communicator is taken from the set engine's parent engine, and the data
 * engine is the set engine's, so sub views query alongside their parent.
 */
package jet.rptservice.engine;

import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;

/**
 * The engine of a report of a sub report set: its view engines are sub report engines that run
 * in the communicator of the parent view engine.
 */
public class JSubRSReportEngine extends JRSReportEngine {

	public JSubRSReportEngine(JetRptReport report, JSubRptSetEngine rptSetEngine)
	{
		super(report, rptSetEngine);
	}

	protected JReportEngine newViewEngine(JetRptReport viewReport)
	{
		JReportEngine parentEngine = rptSetEngine.getParentEngine();
		// A missing parent engine, or a communicator that isn't a JCommunicator, passes null to
		// the new sub engine.
		JCommunicator communicator = parentEngine != null && parentEngine.getCommunicator() instanceof JCommunicator
				? (JCommunicator) parentEngine.getCommunicator() : null;
		JSubReportEngine engine = new JSubReportEngine(rptSetEngine.getUniverse(), viewReport, communicator, singleThread);
		// the sub view runs its queries on the set's data engine, the parent's
		engine.setDataEngine(rptSetEngine.getDataEngine());
		return engine;
	}
}
