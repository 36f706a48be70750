/*
 * Has one factory method, called per record, that builds a JRObjectResult from the object's
 * template; UDODesc names the implementing class.
 */
package jet.udo;

import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.JRObjectResult;
import jet.report.JRObjectTemplate;

/** Makes the result of a user defined object from its template and the current record. */
public interface JRObjectResultCreator {

	public JRObjectResult createJRObjectResult(JRObjectTemplate template, JRecord record);
}
