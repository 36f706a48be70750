/*
 * Fetches the subreport's creator from CreatorFactory for the layout manager's environment,
 * initializes it on that manager, and returns the result of one doLayout pass.
 */
package jet.rptengine;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainable;
import jet.datastream.JRObjectResult;
import jet.exception.UserException;
import jet.report.JetRptSubReport;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.CreatorFactory;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Makes the result of a subreport met while results are created one by one: the subreport's
 * creator (shared through the communicator) lays it out in the space of the given layout manager,
 * from the record given.
 */
public class JSubReportCreater
{
	public JRObjectResult createSubReport(JReportEngine engine, JetRptSubReport subReport, JRecord record, LayoutManager lm, DSContainable parent)
		throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		// An existing current record is kept; the given one is used only when the manager has
		// none.
		if (record != null && lm.getCurrentRecord() == null)
			lm.setCurrentRecord(record);
		AbstractCreator creator = CreatorFactory.getCreator(subReport, lm.getEnv());
		creator.init(lm);
		int[] pos = lm.getContainerPosition(subReport);
		// When the creator has a manager of its own, that manager gets the container position's
		// four values as its space; without a position it keeps its space.
		if (pos != null && creator.layoutManager != null && creator.layoutManager != lm)
			creator.layoutManager.setAvailableSpace(pos[0], pos[1], pos[2], pos[3]);
		JRObjectResult result = creator.doLayout(false);
		// The parent is set only when both are present; a null result is returned as it is.
		if (result != null && parent != null)
			result.setParent(parent);
		return result;
	}
}
