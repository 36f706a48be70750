/*
 * Turns the report body template into a series of DSBody page results, one per doLayout call, with
 * stateCode telling the caller whether to call again. init prepares the record, formulas, TOC node
 * and a queue of flow children. Page panels form a stack in the environment: page starts push onto
 * it and page ends pop it. templatePos walks the template so that each page segment gets only its
 * own absolutely placed objects.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import java.awt.Rectangle;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSBody;
import jet.datastream.DSSection;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptForm;
import jet.report.JetRptObject;
import jet.report.JetRptPageBreaker;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptReportBody;
import jet.rptengine.SectionPanelCreator;
import jet.rptengine.fakeObj.FakeDbBufferCursor;
import jet.rptengine.fakeObj.FakeRecordModel;
import jet.rptengine.layoutManager.ABSCompManager;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.FlowPropertyProcessor;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Lays out the report body page by page: each doLayout fills one DSBody with the body's children
 * in flow, from the first record of the body's group tree. The children between a page start and
 * its page end are laid out in that page panel's client area, under its page headers and above its
 * page footers; a page breaker ends the page. stateCode is 0 when the body is done, 3 while more
 * pages follow.
 */
public class ReportBodyCreator extends ContainerCreator
{
	protected JetRptReportBody template;
	/**
	 * The first record of the body's group tree, or one from the no-data cursor; every suppression
	 * test and formula of the body reads it.
	 */
	protected JRecord record;
	/** The tag the record is kept under in the communicator's record map (DHTML only). */
	protected String recordID;
	protected boolean suppressEmpty = false;
	/** A page breaker or page end left absolutely placed objects or children for the next page. */
	protected boolean _lastPageEndNotFinished = false;
	/** The index of the body child the next page segment starts at. */
	private int templatePos = 0;
	/** The result of the page being laid out; null between pages. */
	private DSBody currentBody;
	/** The height the page footers of the current page panel take at the page bottom. */
	private int footerHeight = 0;
	/**
	 * Set by initialPageInfo and cleared at the top of doLayout, so a page that was already set up
	 * is not set up twice.
	 */
	private boolean pageReady = false;

	protected ReportBodyCreator()
	{
	}

	public ReportBodyCreator(JetRptReportBody body, ExecuteEnv env)
	{
		this.template = body;
		this.env = env;
	}

	public int getTemplatePos()
	{
		return templatePos;
	}

	public void setTemplatePos(int templatePos)
	{
		this.templatePos = templatePos;
	}

	public JRObjectTemplate getTemplate()
	{
		return template;
	}

	/**
	 * The parent manager is not used; the body sets itself up from its own template alone.
	 */
	public void init(LayoutManager parent) throws JRScheduleException, JRStopEngineException
	{
		init();
	}

	/**
	 * Makes the body's flow layout manager, positions the first record of the body's group tree (a
	 * fake record when the body has no data), and queues the children in template order: forms and
	 * suppressed objects are left out, absolutely placed ones go to the absolute manager of their
	 * page segment, page starts, ends and breakers stay in the queue as markers.
	 */
	public void init() throws JRScheduleException, JRStopEngineException
	{
		BasicFlowLayoutManager flm = new BasicFlowLayoutManager();
		flm.init(template, env);
		layoutManager = flm;
		layoutManager.absManager = new ABSCompManager();
		layoutManager.absManager.setLayoutManager(flm);
		layoutManager.absManager.init();
		// Resetting the queue, the template position, the page flags and the current body lets
		// init start the body over from its first child.
		unProcessedChildren.clear();
		templatePos = 0;
		_lastPageEndNotFinished = false;
		currentBody = null;
		pageReady = false;

		boolean noRecord = true;
		Group groupTree = null;
		// the body queries its own data; it has no holder whose group it could take
		if (env.engine.canGetGroupQuery(template) && env.engine.canGetQueryForSelf(template))
			groupTree = env.getGroupTree(template, false, null, layoutManager);
		// A plain buffer makes the record directly, and a parallel buffer makes it for its current
		// branch. A data error is logged, not thrown; if it struck before a record was made, the
		// no-data path below takes over.
		if (groupTree != null) {
			try {
				noRecord = groupTree.isNoRecord();
				if (groupTree.getDbBuffer() != null)
					record = groupTree.getDbBuffer().createRecord();
				else {
					JParallelDbBuffer dbbuf = groupTree.getParaDbBuffer();
					record = dbbuf.createRecord(dbbuf.getCurrentBranceIndex());
				}
				groupTree.peekFirstAvailRecord(record);
				record.refresh(false);
			} catch (DSException e) {
				if (JRLog.isError(2))
					JRLog.error(2, e);
			}
		}
		// With no record, a cursor over an empty FakeRecordModel supplies one, so the tests below
		// get a record whose cells are all null.
		if (record == null) {
			FakeRecordModel fakeModel = new FakeRecordModel();
			FakeDbBufferCursor fCursor = new FakeDbBufferCursor(fakeModel);
			try {
				record = fCursor.createRecord();
			} catch (DSException e) {
				if (JRLog.isError(2))
					JRLog.error(2, e);
			}
			// as a sub report without data does: the fake buffer starts the result stream
			env.engine.communicator.initDataStream(fakeModel, fCursor);
		}
		layoutManager.setCurrentRecord(record);
		env.setNoRecord(noRecord);
		// In DHTML only, and only with a group tree, the record is registered under the query id,
		// "_" and its position: query id q at position 7 gives q_7. newBody puts this id on each
		// page's result.
		if (env.engine.isDHTML() && groupTree != null && record != null) {
			recordID = env.getGroupQueryId(template) + "_" + record.getPosition();
			env.addRecordItemInRecMap(recordID, record);
		}
		// Formula errors are logged and reported to the listener as a note, and init goes on.
		try {
			env.calculatePLFormula(layoutManager, template);
		} catch (JRScheduleException e) {
			if (JRLog.isError(2))
				JRLog.error(2, e);
			if (env.getRptListener() != null)
				env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
		}
		env.initialFormulaValueStorage(this, null);
		layoutManager.currentNode = env.creatorNode(layoutManager, template, env.engine.communicator.getDSTOC().getTOCNode());
		// the body's bookmark leads to the page the body starts on
		if (layoutManager.currentNode != null)
			layoutManager.currentNode.setPage(env.engine.communicator.getCurPage().getPageNum());

		// Flow children are queued here, and absolutely placed ones are left to initABSManager for
		// each page segment. Objects that are not JRObjectTemplate are queued without the
		// suppression test.
		for (int i = 0; i < template.getChildren().size(); i++) {
			JetRptObject child = (JetRptObject)template.getChildren().get(i);
			if (child instanceof JetRptForm)
				continue;
			if (child instanceof JRObjectTemplate) {
				JRObjectTemplate obj = (JRObjectTemplate)child;
				if (env.isSuppressed(obj, record) || (env.isSuppressIfNoRecord(obj, record) && env.isNoRecord()))
					continue;
				if (!FlowPropertyProcessor.isAbsolute(obj))
					unProcessedChildren.add(obj);
			}
			else
				unProcessedChildren.add(child);
		}
		initABSManager();
	}

	/**
	 * Queues the absolutely placed objects of the page segment that starts at the template
	 * position, up to the next page end or page breaker, and moves the position past it.
	 */
	public void initABSManager()
	{
		// Example: children [A absolute, PageEnd, B absolute] with templatePos 0 queue A, stop at
		// index 1 and set templatePos to 2, so the next call starts at B.
		layoutManager.absManager.init();
		int i;
		for (i = getTemplatePos(); i < template.getChildren().size(); i++) {
			JetRptObject obj = (JetRptObject)template.getChildren().get(i);
			if (obj instanceof JRObjectTemplate && !(obj instanceof JetRptForm)) {
				JRObjectTemplate temp = (JRObjectTemplate)obj;
				// Unlike init, this also drops objects denied by isDenyByCLS; the body's CLS info
				// is cleared after the scan.
				if (env.isSuppressed(temp, record) || (env.isSuppressIfNoRecord(temp, record) && env.isNoRecord())
						|| env.isDenyByCLS(template, temp))
					continue;
				if (FlowPropertyProcessor.isAbsolute(temp))
					layoutManager.absManager.add(temp);
			}
			if (obj instanceof JetRptPageEnd || obj instanceof JetRptPageBreaker)
				break;
		}
		env.removeCLSInfo(template);
		setTemplatePos(i + 1);
	}

	/**
	 * Called by the environment when a page context starts: the body gets the client area of the
	 * top page panel, its page headers are laid out at the top and room for its page footers is
	 * kept at the bottom.
	 */
	public void initialPageInfo() throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		JetRptPagePanel panel = env.getTopPagePanel();
		layoutManager.setCuurentPagePanel(panel);
		newBody();
		// Without a page panel, the body's own size is the page.
		Rectangle area = panel == null ? new Rectangle(0, 0, template.iNWidth, template.iNHeight) : panel.getUnitClientBounds();
		// without a page panel or a height of its own the body is one page as long as it needs
		if (area.height <= 0)
			area.height = Integer.MAX_VALUE / 4;
		currentBody.setX(area.x);
		currentBody.setY(area.y);
		currentBody.setWidth(area.width);
		currentBody.setHeight(area.height);
		footerHeight = 0;
		Vector footers = panel == null ? null : panel.getFooters();
		// Only visible, unsuppressed footers count. Example: a client height of 800 with footers
		// of 30 and 20 leaves 750 for the flow, and clamping at 0 keeps oversized footers from
		// giving a negative height.
		for (int i = 0; footers != null && i < footers.size(); i++) {
			JetRptFooterPanel footer = (JetRptFooterPanel)footers.elementAt(i);
			if (!footer.bNInvisible && !footer.bNSuppressed)
				footerHeight += footer.iNHeight;
		}
		layoutManager.setAvailableSpace(0, 0, area.width, Math.max(area.height - footerHeight, 0));
		if (panel != null)
			layoutPanels(panel.getHeaders());
		pageReady = true;
	}

	private void newBody()
	{
		currentBody = new DSBody();
		currentBody.setTemplate(template);
		// the body paints and reads its units through the stream of the page it is laid out on
		currentBody.setDataStream(env.engine.communicator.getCurPage().getDataStream());
		currentBody.setTemplateIndex((short)template.getTemplateIndex());
		currentBody.setRecID(recordID);
		currentBody.setSynRecord(record);
		layoutManager.currentResult = currentBody;
	}

	/** Lays out page header or footer panels one below the other in the flow. */
	private void layoutPanels(Vector panels) throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		for (int i = 0; panels != null && i < panels.size(); i++) {
			JRObjectTemplate panel = (JRObjectTemplate)panels.elementAt(i);
			if (panel.bNInvisible || env.isSuppressed(panel, record))
				continue;
			AbstractCreator creator = CreatorFactory.getCreator(panel, env);
			// a section panel is set up for its record and parent, as JRObjectResultCreater does
			if (creator instanceof SectionPanelCreator)
				((SectionPanelCreator)creator).init(env.engine, record, currentBody, layoutManager, panel.getObjectType(), false);
			else
				creator.init(layoutManager);
			JRVisiableResult result = creator.doLayout(false);
			// in the body the section reads its record through the body's stream, as under a page
			if (result instanceof DSSection)
				((DSSection)result).setDataStream(currentBody.getDataStream());
			if (result != null)
				((BasicFlowLayoutManager)layoutManager).add(result);
		}
	}

	/** Puts the page footers at the bottom of the page: into the room kept for them. */
	private void finishPage() throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		JetRptPagePanel panel = layoutManager.currentPagePanel;
		if (panel == null || footerHeight <= 0)
			return;
		// Rolling the space back to the full page and moving the flow to the page height minus
		// footerHeight puts the footers into the room that was kept. Example: with a height of 800
		// and footers of 50, they start at y 750.
		int bottom = currentBody.getHeight();
		layoutManager.spaceManager.rollbackSpace(currentBody.getWidth(), bottom);
		layoutManager.spaceManager.setFlowPosition(bottom - footerHeight);
		layoutPanels(panel.getFooters());
	}

	/**
	 * Lays out one page. Pending child creators go on first; then the queued children are laid out
	 * in order until the page is full, a page breaker or page end cuts it, or the queue is empty.
	 */
	public JRVisiableResult doLayout(boolean force) throws UserException, JRScheduleException, DSException, JRStopEngineException
	{
		JRLog.indent("report body creator");
		// Clearing pageReady makes the next call set up a fresh page.
		if (!pageReady)
			initialPageInfo();
		pageReady = false;
		try {
			// A page that was ended by a breaker or a page end with absolute objects left over
			// first finishes those; if they still do not fit, this page holds only them.
			if (_lastPageEndNotFinished) {
				_lastPageEndNotFinished = false;
				layoutManager.breaking(false);
				if (!layoutManager.absManager.isFinished()) {
					stateCode = 3;
					return endPage();
				}
			}
			// Child creators kept from the previous page go on before any new child; if one breaks
			// again, the page ends at once.
			boolean needBreak = ((BasicFlowLayoutManager)layoutManager).processChildCreator();
			if (needBreak) {
				stateCode = 3;
				layoutManager.breaking(force);
				return endPage();
			}
			while (unProcessedChildren.size() > 0) {
				if (isStopped())
					informeChildrenStop();
				JetRptObject obj = (JetRptObject)unProcessedChildren.remove(0);
				// A page start only switches the page panel; it takes no room, and the loop goes
				// on.
				if (obj instanceof JetRptPageStart) {
					startANewPageContext(obj);
					continue;
				}
				if (obj instanceof JetRptPageBreaker) {
					// A page breaker places the segment's absolute objects, notes whether any are
					// left, queues the next segment's objects and ends the page even if room is
					// left.
					layoutManager.breaking(false);
					_lastPageEndNotFinished = !layoutManager.absManager.isFinished();
					initABSManager();
					stateCode = 3;
					return endPage();
				}
				if (obj instanceof JetRptPageEnd) {
					endAPageContext(obj, force);
					// After a page end, the page closes only if children or absolute objects are
					// left; otherwise the check after the loop sets stateCode back to 0.
					if (stateCode == 3 && (unProcessedChildren.size() > 0 || !layoutManager.absManager.isFinished()))
						return endPage();
					continue;
				}
				if (!(obj instanceof JRObjectTemplate))
					continue;
				AbstractCreator creator = CreatorFactory.getCreator((JRObjectTemplate)obj, env);
				creator.init(layoutManager);
				if (creator instanceof ContainerCreator) {
					int[] pos = ((BasicFlowLayoutManager)layoutManager).getContainerPosition((JRObjectTemplate)obj);
					// A container that gets no position is kept as a pending child creator without
					// a result, and the page ends, so it is tried first on the next page.
					if (pos == null) {
						BreakStateProcessor.dealWithBreakedCode(null, creator, layoutManager);
						break;
					}
					// The position is read as x, y, width and height for the container's own
					// manager.
					creator.layoutManager.setAvailableSpace(pos[0], pos[1], pos[2], pos[3]);
					if (BreakStateProcessor.dealWithStateCode(creator.doLayout(force), creator, layoutManager, force))
						break;
				}
				else {
					JRVisiableResult comp = creator.doLayout(false);
					if (!layoutManager.add(comp)) {
						// it does not fit in what is left of the page: it goes first on the next
						unProcessedChildren.add(0, obj);
						break;
					}
				}
			}
			// The body is done only when the queue, the absolute objects and the pending child
			// creators are all empty; anything left means another page.
			if (unProcessedChildren.size() <= 0 && layoutManager.absManager.isFinished() && layoutManager.getChildCreatorCount() <= 0) {
				layoutManager.breaking(false);
				stateCode = 0;
				layoutManager.finish();
			}
			else {
				stateCode = 3;
				layoutManager.breaking(force);
			}
			return endPage();
		}
		finally {
			JRLog.deIndent("report body creator");
		}
	}

	/** Closes the page: footers, the TOC entry, formula values and links of the body result. */
	private JRVisiableResult endPage() throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		DSBody body = currentBody;
		// Footers go on before currentBody is cleared, because finishPage reads its size; once it
		// is cleared, a second endPage for the same page returns null.
		finishPage();
		currentBody = null;
		if (body == null)
			return null;
		// Only a page without a panel whose height was left unbounded shrinks to the height its
		// content reached.
		if (layoutManager.currentPagePanel == null && body.getHeight() >= Integer.MAX_VALUE / 4)
			body.setHeight(layoutManager.spaceManager.getMaxBox()[1]);
		env.setTOCNodeInfo(layoutManager, body, record);
		env.dealWithFormulaCTOC(layoutManager.currentNode, body, record);
		env.prepareFormulaValue(this, body, record);
		return body;
	}

	/** A page start pushes its page panel and starts a new page context with its area. */
	protected void startANewPageContext(JetRptObject obj) throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		JetRptPagePanel pagePanel = ((JetRptPageStart)obj).getPagePanel();
		// Emptiness is measured before the panel is pushed, and no current body counts as empty.
		boolean empty = currentBody == null || currentBody.getChildren().size() == 0;
		env.pushPagePanel(pagePanel);
		layoutManager.setCuurentPagePanel(pagePanel);
		// a page panel starting on a page that already holds results takes effect on the next page
		if (empty)
			env.startANewPageContext();
	}

	/**
	 * A page end closes the page of its page panel: the absolutely placed objects of the segment
	 * are laid out, the panel is popped, and the next segment's absolute objects are queued.
	 */
	protected void endAPageContext(JetRptObject obj, boolean force) throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		// The absolute objects are laid out first, so whether any are left is known before the
		// pop; the next segment is queued only when none remain.
		layoutManager.breaking(force);
		_lastPageEndNotFinished = !layoutManager.absManager.isFinished();
		// Popping is skipped when the stack is empty, so a page end without a matching start
		// leaves the stack as it is.
		if (env.getPageContextSize() > 0)
			env.popPagePanel();
		if (!_lastPageEndNotFinished)
			initABSManager();
		stateCode = 3;
	}
}
