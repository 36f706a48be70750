/*
 * Adds an overload that also receives the JReportEngine; the inherited two-argument method must
 * still be implemented.
 */
package jet.udo;

import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.JRObjectResult;
import jet.report.JRObjectTemplate;
import jet.rptengine.JReportEngine;

/** A result creator that also gets the engine running the report. */
public interface JRObjectResultCreatorExt extends JRObjectResultCreator {

	public JRObjectResult createJRObjectResult(JRObjectTemplate template, JRecord record, JReportEngine engine);
}
