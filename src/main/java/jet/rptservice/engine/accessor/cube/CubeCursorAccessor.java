/*
 * Hands each crosstab of one report engine a cube view cursor, kept in a CursorManager under the
 * container's instance name. The first request for a name builds the drill filter, runs the
 * crosstab's data set and registers the container with its cube query id and cube view info; later
 * requests only rewind the cursor already there. init clears expired containers before a pass and
 * submit ends the pass, while the close methods drop one cursor or all of them. Data engine and
 * filter failures come out as JRScheduleException carrying the container name.
 */
package jet.rptservice.engine.accessor.cube;

import com.mirevo.util.JRLog;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.rptengine.ContainerInfo;
import jet.rptengine.JReportEngine;
import jet.rptengine.RptFilterInfoContainer;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.ReportTools;

/**
 * Gives the cube-able data containers (crosstabs) of a report engine their cube view cursors:
 * each container's cube view is made from its data set's cube query (the data set run first), its
 * cube view info and its drill filter the first time it is asked for, and kept until it expires or
 * is closed.
 */
public class CubeCursorAccessor {

	private JReportEngine reportEngine;
	private CursorManager cursorManager;

	public CubeCursorAccessor(JReportEngine reportEngine) {
		this.reportEngine = reportEngine;
		this.cursorManager = new CursorManager();
	}

	/** Closes the cursors of the containers that expired since the last run. */
	public void init() {
		cursorManager.preprocess(reportEngine.getReportViewCenter().getForceExpiredTable());
	}

	public void submit() {
		cursorManager.submit();
	}

	/** The cursor of the crosstab's cube view, rewound to its first members. */
	public CubeCursor getCubeViewCursor(JetRptCTCrossTab crossTab) throws JRScheduleException, JRStopEngineException {
		String dcName = crossTab.getInstName();
		try {
			// The status is looked up by instance name alone, so two crosstabs that share an
			// instance name share one cursor.
			if (cursorManager.getStatus(dcName) == CursorManager.STATUS_NOTEXIST) {
				ContainerInfo ci = reportEngine.getContainerInfo(dcName);
				IExpression filter = reportEngine.getIExpressionInFilter(crossTab,
						RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL, ci);
				// its data set runs first, as the query builder runs it for a group tree
				reportEngine.getRptSetEngine().runDataSet(ReportTools.getDataSet(crossTab).getName(), false);
				cursorManager.registerDataContainer(dcName, reportEngine.getCubeQueryId(crossTab),
						ci.getCubeViewInfo(), reportEngine.getDataEngine(), filter);
			} else {
				cursorManager.rewindCursor(dcName);
			}
		} catch (DSException e) {
			// A DSException from running the data set, registering or rewinding is wrapped with
			// the container name as the message argument.
			throw new JRScheduleException(220028, new String[] { dcName }, e);
		} catch (ConditionException e) {
			throw new JRScheduleException(225002, new String[] { " DataContainer [" + dcName + "]" }, e);
		}
		// Read on both branches, after registering or after rewinding.
		CubeCursor cursor = cursorManager.getCursor(dcName);
		JRLog.trace(6, "CubeCursorAccessor.getCubeViewCursor(): " + dcName + " cursor: " + cursor);
		return cursor;
	}

	public void closeCubeViewCursor(JetRptDataContainer container) {
		cursorManager.closeCubeViewCursor(container.getInstName());
	}

	public void closeAllCubeViewCursor() {
		cursorManager.closeAll();
	}
}
