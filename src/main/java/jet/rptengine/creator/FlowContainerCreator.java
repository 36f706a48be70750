/*
 * Lays out a flowing container's children one pass at a time and reports through stateCode whether
 * the container is done (0) or needs another pass (3). Each pass first asks the flow layout
 * manager to process its child creators. Only when that reports no work does the pass take
 * templates off unProcessedChildren, lay each one out with a creator from CreatorFactory and hand
 * the result to the manager. A result parked while breaking is restored at the start of the next
 * call.
 */
package jet.rptengine.creator;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.datastream.DSContainer;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.JetRptRectangle;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

public class FlowContainerCreator extends ContainerCreator {
	
	public FlowContainerCreator() {
	}
	
	public FlowContainerCreator(JetRptRectangle template) {
		this.template = template;
	}
	
	/**
	 * Do Layout
	 * @param bBreak 
	 * @throws UserException 
	 * @throws JRScheduleException 
	 * @throws DSException 
	 * @throws JRStopEngineException 
	 */
	public JRVisiableResult doLayout(boolean bBreak)
			throws UserException, JRScheduleException, DSException, JRStopEngineException {
		// a section without flowing children has no flow layout manager: nothing to flow
		if(layoutManager == null) {
			stateCode = 0;
			return null;
		}
		// A result parked in currentComp by the previous breaking pass becomes the current result
		// again, so this pass keeps filling the same container.
		if(layoutManager.currentComp != null) {
			layoutManager.currentResult = (DSContainer)layoutManager.currentComp;
			layoutManager.currentComp = null;
		}
		// While the manager's child creators report work, this pass records state 3 and takes no
		// new children.
		if(((BasicFlowLayoutManager)layoutManager).processChildCreator()) {
			stateCode = 3;
			layoutManager.breaking(false);
		} else {
			AbstractCreator creator = null;
			while(unProcessedChildren.size() > 0){
				if(isStopped()) {
					informeChildrenStop();
				}
				
				// Each child leaves the head of the list before its creator runs, and entries that
				// are not templates are dropped without output.
				JetRptObject child = (JetRptObject)unProcessedChildren.get(0);
				unProcessedChildren.remove(0);
				
				if(!(child instanceof JRObjectTemplate)) {
					continue;
				}
				creator = CreatorFactory.getCreator((JRObjectTemplate)child, env);
				creator.init(layoutManager);
				if(creator instanceof ContainerCreator) {
					
					// A null position means the nested container cannot be placed now, so the
					// break state is recorded and the loop stops; otherwise the four span values
					// become its available space.
					int[] spanValues = ((BasicFlowLayoutManager)layoutManager).getContainerPosition((JRObjectTemplate)child);
					if(spanValues == null) {
						BreakStateProcessor.dealWithBreakedCode(null, creator, layoutManager);
						break;
					} else {
						creator.layoutManager.setAvailableSpace(spanValues[0], spanValues[1], spanValues[2], spanValues[3]);
					}
					if(!BreakStateProcessor.dealWithStateCode(creator.doLayout(bBreak), creator, layoutManager, bBreak)) {
						continue;
					} else {
						break;
					}
				} else {
	                // Leaf objects are laid out without breaking, and a false from add ends the
	                // loop.
	                JRVisiableResult comp = creator.doLayout(false);
					if(layoutManager.add(comp)) {
						continue;
					} else {
						break;
					}
				}
			}
			// The container is done only when the list is empty, the absolute manager is finished
			// and no child creators remain.
			if(unProcessedChildren.size() <= 0&&layoutManager.absManager.isFinished()&&layoutManager.getChildCreatorCount()<=0) {
				stateCode = 0;
				finish();
			} else {
				layoutManager.breaking(bBreak);
				// The same three conditions are tested again after breaking(bBreak), so state 0
				// and finish() still follow if breaking left nothing pending.
				if(unProcessedChildren.size() > 0||!layoutManager.absManager.isFinished()||layoutManager.getChildCreatorCount()>0) {
					stateCode = 3;
				} else {
					stateCode = 0;
					finish();
				}
			}
		}
		//when breaking, cache the current result for the next pass
		if(bBreak && stateCode == 3) {
			layoutManager.currentComp = layoutManager.currentResult;
			layoutManager.currentResult = null;
		}
		return layoutManager.currentResult;
	}
	
	/**
	 * Init layoutManager
	 * @throws JRStopEngineException 
	 */
	public void init(LayoutManager layoutManager) throws JRScheduleException, JRStopEngineException {
		// The flow manager is created once and kept across later init calls; the argument is not
		// stored.
		if(this.layoutManager == null){
			this.layoutManager = new BasicFlowLayoutManager();
		}
		init();
	}
	public JRObjectTemplate getTemplate() {
		return template;
	}
}
