/*
 * Adds the state that the subreport creator sets before layout. getEngine prefers the sub engine
 * once it is set. layoutPageHeaders places the page headers through the flow add and takes them
 * all back if they do not fit. applyOldSpace restores the flow position saved in oldY.
 */
package jet.rptengine.layoutManager;

import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptSubReport;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.SectionPanelCreator;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.CreatorFactory;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.IntVector;

/**
 * The flow layout of a subreport's body. Beside the flow it keeps what the subreport creator
 * hands it: the main and the sub engine, the subreport's index, the page headers laid out at the
 * top of each of its pages, the flow position a parked result goes on from (oldY), and whether
 * the children made nothing so far (sonsEmpty, for Suppress When Empty).
 */
public class SubReportLayoutManager extends BasicFlowLayoutManager
{
	protected JReportEngine mainEngine;
	protected JSubReportEngine subEngine;
	protected int subIdx = -1;
	protected JetRptSubReport rptSubReport;
	/** The registered indexes of the pages whose total page number is set later. */
	protected IntVector vDsCount;
	/** The sections and tables whose layout gave no result yet. */
	protected Vector vDataContainer;
	protected boolean sonsEmpty = true;
	protected int oldY = 0;
	protected boolean showHeaderFooter = false;
	/** Whether the page headers of the last page fitted in its space. */
	protected boolean layoutPageHF = true;
	protected int totalPageNum = 0;
	protected JRecord record;

	public void setMainEngine(JReportEngine mainEngine)
	{
		this.mainEngine = mainEngine;
	}

	public void setSubEngine(JSubReportEngine subEngine)
	{
		this.subEngine = subEngine;
	}

	/** The children of the subreport are made by its own engine once there is one. */
	public JReportEngine getEngine()
	{
		// Until setSubEngine is called, the engine comes from the environment.
		if (subEngine != null)
			return subEngine;
		return super.getEngine();
	}

	public void setSubIdx(int subIdx)
	{
		this.subIdx = subIdx;
	}

	public void setRptSubReport(JetRptSubReport rptSubReport)
	{
		this.rptSubReport = rptSubReport;
	}

	public void setVDsCount(IntVector vDsCount)
	{
		this.vDsCount = vDsCount;
	}

	public void setVDataContainer(Vector vDataContainer)
	{
		this.vDataContainer = vDataContainer;
	}

	public void setSonsEmpty(boolean sonsEmpty)
	{
		this.sonsEmpty = sonsEmpty;
	}

	public boolean isSonsEmpty()
	{
		return sonsEmpty;
	}

	public void setOldY(int oldY)
	{
		this.oldY = oldY;
	}

	public int getOldY()
	{
		return oldY;
	}

	/** Gives a parked result back the flow position it had when it was parked. */
	public void applyOldSpace()
	{
		// Only the flow position changes; the covered box and the container size stay as they are.
		spaceManager.setFlowPosition(oldY);
	}

	public void setShowHeaderFooter(boolean showHeaderFooter)
	{
		this.showHeaderFooter = showHeaderFooter;
	}

	public void set_groupTree(Group groupTree)
	{
		this.groupTree = groupTree;
	}

	/** The main report's record the subreport is laid out for; its own records are the current ones. */
	public void setRecord(JRecord record)
	{
		this.record = record;
	}

	public void setTotalPageNum(int totalPageNum)
	{
		this.totalPageNum = totalPageNum;
	}

	public boolean isLayoutPageHF()
	{
		return layoutPageHF;
	}

	/**
	 * Lays the page headers out at the top of the subreport's page, one below the other, in the
	 * space (x, y, width, height). When they do not all fit, they are taken back out and
	 * isLayoutPageHF tells so. Returns the page's [x, y, width, height].
	 */
	public int[] layoutPageHeaders(Vector headers, int x, int y, int width, int height) throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		// Reset on each call, so isLayoutPageHF describes only the latest page.
		layoutPageHF = true;
		// The flow position before any header is placed; the rollback goes back to it.
		int start = spaceManager.getFlowPosition();
		Vector placed = new Vector();
		int size = headers == null ? 0 : headers.size();
		for (int i = 0; i < size; i++) {
			JRObjectTemplate header = (JRObjectTemplate) headers.elementAt(i);
			// Invisible or suppressed headers are skipped before any creator is made.
			if (header.bNInvisible || header.bNSuppressed)
				continue;
			AbstractCreator creator = CreatorFactory.getCreator(header, env);
			// a section panel is set up for its record and parent, as the report body's page headers are
			if (creator instanceof SectionPanelCreator)
				((SectionPanelCreator) creator).init(env.engine, getCurrentRecord(), currentResult, this, header.getObjectType(), false);
			else
				creator.init(this);
			JRVisiableResult result = creator.doLayout(false);
			// A header with no result takes no space and does not count as a failure.
			if (result == null)
				continue;
			// Two limits apply: add refuses a result that goes below the container once something
			// is placed, and the flow is checked against the given height. The second test catches
			// a first header that add takes at flow 0; for example, a height of 80 with the
			// headers ending at 90 fails.
			if (!add(result) || spaceManager.getFlowPosition() > height) {
				layoutPageHF = false;
				break;
			}
			// The headers gathered here are the ones taken back when the page headers do not fit.
			placed.addElement(result);
		}
		if (!layoutPageHF) {
			// Each recorded header is removed from the current result, then the flow is moved back
			// to where it started.
			for (int i = 0; i < placed.size(); i++)
				rollback((JRVisiableResult) placed.elementAt(i));
			rollback(start, start);
		}
		// The given space is returned as it came, whether or not the headers fit.
		return new int[] { x, y, width, height };
	}
}
