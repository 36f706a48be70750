/*
 * init sets up a flow layout manager for a data container; doLayout sizes the container's result
 * after the inherited flow layout has placed the children. init must run before doLayout. It
 * chooses the record, creates the recycled result object and sets up the TOC node and formula
 * storage, and doLayout fills them in later.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainer;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JetRptDataContainer;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * The layout the tabular, tabular cell, paragraph and text box creators share: the container's
 * result holds its children laid out in flow (the absolutely placed ones where they stand), made
 * from the first record of its own group tree, with its page-level formulas computed on it, when it
 * queries its own data, else from the parent's record. The result takes the space the
 * parent gives it and grows with its children, up to that space.
 */
abstract class DataContainerCreator extends FlowContainerCreator
{
	protected JetRptDataContainer container;

	DataContainerCreator(JetRptDataContainer container, ExecuteEnv env)
	{
		super(container);
		this.container = container;
		this.env = env;
		layoutManager = new BasicFlowLayoutManager();
	}

	public void init(LayoutManager parent) throws JRScheduleException, JRStopEngineException
	{
		BasicFlowLayoutManager flm = new BasicFlowLayoutManager();
		flm.init(container, env);
		layoutManager = flm;
		unProcessedChildren.clear();
		stateCode = 0;
		JRecord record = null;
		// The container uses its own query only when it does not inherit data and the engine can
		// build a query for it; otherwise it reads the parent's current record. Without a parent
		// the record stays null.
		boolean ownData = !container.dataInherit.get() && env.engine.canGetQueryForSelf(container);
		if (!ownData && parent != null)
			record = parent.getCurrentRecord();
		else if (parent != null)
			record = env.getRecord(parent, container);
		flm.setCurrentRecord(record);
		// Page-level formulas are computed only for own data, and a failure is logged rather than
		// thrown, so layout goes on.
		if (ownData) {
			try {
				env.calculatePLFormula(flm, container);
			} catch (JRScheduleException e) {
				if (JRLog.isError(2))
					JRLog.error(2, e);
			}
		}
		DSContainer result = (DSContainer)env.engine.getRecycler().recycleADSObject(container.getObjectType());
		result.setTemplate(container);
		result.setTemplateIndex((short)container.getTemplateIndex());
		flm.currentResult = result;
		env.initialFormulaValueStorage(this, parent);
		if (parent != null && parent.currentNode != null)
			env.createTOCNode(parent, flm, container);
		init();
	}

	public JRVisiableResult doLayout(boolean bBreak) throws UserException, JRScheduleException, DSException, JRStopEngineException
	{
		// Picked before the inherited layout runs: a component in progress that is a DSContainer
		// is used before the fresh result.
		DSContainer result = layoutManager.currentComp instanceof DSContainer ? (DSContainer)layoutManager.currentComp : layoutManager.currentResult;
		JRVisiableResult laidOut = super.doLayout(bBreak);
		if (result != null) {
			result.setX(layoutManager.spaceManager.getX());
			result.setY(layoutManager.spaceManager.getY());
			result.setWidth(container.iNWidth > 0 ? container.iNWidth : layoutManager.spaceManager.getContainerWidth());
			// Example: a template height of 40 with children reaching 120 in a room of 100 gives
			// max(40, 120) = 120, cut to 100; a room of 0 leaves 120 uncapped.
			int height = Math.max(container.iNHeight, layoutManager.spaceManager.getMaxBox()[1]);
			int room = layoutManager.spaceManager.getContainerHeight();
			result.setHeight(room > 0 ? Math.min(height, room) : height);
			JRecord record = layoutManager.getCurrentRecord();
			if (record != null)
				env.prepareFormulaValue(this, result, record);
			env.setTOCNodeInfo(layoutManager, result, record);
			setLinkReport(result, env, record);
		}
		return laidOut;
	}
}
