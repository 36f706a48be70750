/*
 * Builds a removal action for the given report object and runs it, either directly through
 * doAction() or through an action manager when one is given. Unlike the insert service, nothing
 * here catches exceptions, so builder or action failures reach the caller. Group panel, detail
 * panel and object removals choose among three paths: no manager runs the action directly, a
 * manager with no view center uses its one-argument doAction, and otherwise the view center is
 * passed along.
 */
package jet.reportLogic.service;

import java.util.Vector;

import jet.reportLogic.builder.RemoveDataSetActionBuilder;
import jet.reportLogic.builder.RemoveDetailPanelActionBuilder;
import jet.reportLogic.builder.RemoveGroupPanelActionBuilder;
import jet.reportLogic.builder.RemoveObjectsActionBuilder;
import jet.reportLogic.builder.RemovePageControllerActionBuilder;
import jet.reportLogic.builder.RemovePagePanelActionBuilder;
import jet.reportLogic.builder.RemoveReportActionBuilder;
import jet.rptservice.engine.infocenter.ReportViewCenter;

public class RemoveObjectService {	
	/**
	 * Parameters come as reportSet then report, the reverse of InsertObjectService.addReport,
	 * although both pass reportSet first to their builders.
	 */
	public Vector removeReport(Object reportSet, Object report) {
		return new RemoveReportActionBuilder(reportSet, report).build().doAction();
	}
	
	public Vector removeDataSet(Object report, Object dataSet) {
		return new RemoveDataSetActionBuilder(report, dataSet).build().doAction();
	}

	public Vector removePagePanel(Object report, Object page) {
		return new RemovePagePanelActionBuilder(report, page).build().doAction();
	}

	/**
	 * Takes a plain ActionManager rather than ActionManagerForService and never passes a view
	 * center.
	 */
	public Vector removePageController(ActionManager actionManager, Object report, Object pageController) {
		if (actionManager == null) {
			return new RemovePageControllerActionBuilder(report, pageController).build().doAction();
		} else {
			return actionManager.doAction(new RemovePageControllerActionBuilder(report, pageController).build());
		}
	}
	
	public Vector removeGroupPanel(ActionManagerForService actionManager, Object report, Object object, boolean isRemoveContents, ReportViewCenter viewCenter) {
		if (actionManager == null) {
			return new RemoveGroupPanelActionBuilder(report, object, isRemoveContents).build().doAction();
		} else if (viewCenter == null) {
			return actionManager.doAction(new RemoveGroupPanelActionBuilder(report, object, isRemoveContents).build());
		}
		return actionManager.doAction(new RemoveGroupPanelActionBuilder(report, object, isRemoveContents).build(), viewCenter);
	}
	
	public Vector removeDetailPanel(ActionManagerForService actionManager, Object report, Object object, ReportViewCenter viewCenter) {		
		if (actionManager == null) {
			return new RemoveDetailPanelActionBuilder(report, object).build().doAction();
		} else if (viewCenter == null) {
			return actionManager.doAction(new RemoveDetailPanelActionBuilder(report, object).build());
		}		
		return actionManager.doAction(new RemoveDetailPanelActionBuilder(report, object).build(), viewCenter);		
	}

	/**
	 * The whole objects vector goes into a single builder, so all of the objects are removed
	 * through one built action.
	 */
	public Vector removeObjects(ActionManagerForService actionManager, Object report, Vector objects, ReportViewCenter viewCenter) {
		if (actionManager == null) {
			return new RemoveObjectsActionBuilder(report, objects).build().doAction();
		} else if (viewCenter == null) {	
			return actionManager.doAction(new RemoveObjectsActionBuilder(report, objects).build());
		}
		return actionManager.doAction(new RemoveObjectsActionBuilder(report, objects).build(), viewCenter);
	}
}
