/*
 * Turns each insert request into an action by constructing the matching builder and calling
 * build(), then either runs that action itself with doAction() or, when an ActionManagerForService
 * is supplied, hands it to that manager's doAction together with the view center. Every public
 * method returns null instead of throwing when an Exception is raised, so null is the caller's
 * only sign of failure. The typed inserters for database fields, crosstabs, tables, tabulas,
 * charts, paragraphs, labels, pictures, barcodes, shapes and maps all funnel into the private
 * insertOtherObject, so they share one builder and differ only in whether x and y are passed
 * through or forced to 0. insertObjectsInDifferentParents batches several such inserts into one
 * call.
 */
package jet.reportLogic.service;

import java.util.Vector;

import jet.reportLogic.builder.AddDataSetActionBuilder;
import jet.reportLogic.builder.AddHeaderOrFooterActionBuilder;
import jet.reportLogic.builder.AddPagePanelActionBuilder;
import jet.reportLogic.builder.InsertDetailPanelActionBuilder;
import jet.reportLogic.builder.InsertFieldsInDetailBuilder;
import jet.reportLogic.builder.InsertGroupPanelActionBuilder;
import jet.reportLogic.builder.InsertOtherObjectActionBuilder;
import jet.reportLogic.builder.InsertPageControllerActionBuilder;
import jet.reportLogic.builder.InsertReportActionBuilder;
import jet.reportLogic.builder.InsertSectionObjActionBuilder;
import jet.reportLogic.builder.InsertSubReportActionBuilder;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.util.IntVector;

/**
 * insert object service class
 */

public class InsertObjectService {
	public static final int INSERT_AT_LAST = -1;
	public static final int INSERT_AT_FIRST = 0;

	/**
	 * Always runs the action directly, with no manager path; note the builder receives reportSet
	 * first, the reverse of this method's parameter order.
	 */
	public Vector addReport(Object report, Object reportSet) {
		try {
			return new InsertReportActionBuilder(reportSet, report).build().doAction();
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Like addReport, data sets and page panels are added only by running the action directly, and
	 * any Exception turns into a null result.
	 */
	public Vector addDataSet(Object report, Object dataSet) {
		try {
			return new AddDataSetActionBuilder(report, dataSet).build().doAction();
		} catch (Exception e) {
		}
		return null;
	}

	public Vector addPagePanel(Object report, Object pagePanel) {
		try {
			return new AddPagePanelActionBuilder(report, pagePanel).build().doAction();
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * The false third builder argument is the only thing separating this from addHeader, which
	 * passes true for the same report and page.
	 */
	public Vector addFooter(ActionManagerForService actionManager, Object report, Object page, ReportViewCenter viewCenter) {
		try {
			if (actionManager == null) {
				return new AddHeaderOrFooterActionBuilder(report, page, false).build().doAction();
			} else {
				return actionManager.doAction(new AddHeaderOrFooterActionBuilder(report, page, false).build(), viewCenter);
			}
		} catch (Exception e) {
		}
		return null;
	}
		
	public Vector addHeader(ActionManagerForService actionManager, Object report, Object page, ReportViewCenter viewCenter) {
		try {
			if (actionManager == null) {
				return new AddHeaderOrFooterActionBuilder(report, page, true).build().doAction();
			} else {
				return actionManager.doAction(new AddHeaderOrFooterActionBuilder(report, page, true).build(), viewCenter);
			}
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * Uses the seven-argument builder constructor that carries a start and an end object, each
	 * with its own position; insertPageBreaker below reuses the same builder class through its
	 * four-argument constructor.
	 */
	public Vector insertPageStartEnd(ActionManagerForService actionManager, Object report, Object pagePanel, Object owner, Object pageStart, Object pageEnd, 
					int startPosition, int endPosition, ReportViewCenter viewCenter){
		try {
			if (actionManager == null) {
				return new InsertPageControllerActionBuilder(report, pagePanel, owner, pageStart, pageEnd, startPosition, endPosition).build().doAction();
			} else {
				return actionManager.doAction(new InsertPageControllerActionBuilder(report, pagePanel, owner, pageStart, pageEnd, startPosition, endPosition).build(), viewCenter);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public Vector insertPageBreaker(ActionManagerForService actionManager, Object report, Object owner, Object target, int target_kind, ReportViewCenter viewCenter) {
		try {
			if (actionManager == null) {
				return new InsertPageControllerActionBuilder(report, owner, target, target_kind).build().doAction();
			} else {
				return actionManager.doAction(new InsertPageControllerActionBuilder(report, owner, target, target_kind).build(), viewCenter);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public Vector insertSubReport(ActionManagerForService actionManager, Object report, Object owner, Object target,
									int target_kind, int top, int page_height, ReportViewCenter viewCenter) {
		try {
			if (actionManager == null) {
				return new InsertSubReportActionBuilder(report, owner, target, target_kind, top, page_height).build().doAction();			
			} else {
				return actionManager.doAction(new InsertSubReportActionBuilder(report, owner, target, target_kind, top, page_height).build(), viewCenter);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public Vector insertSectionObject(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int position, int x, int y, ReportViewCenter viewCenter) {
		try {
			if (actionManager == null) {
				return new InsertSectionObjActionBuilder(report, selectedObj, target, position, x, y).build().doAction();			
			} else {
				return actionManager.doAction(new InsertSectionObjActionBuilder(report, selectedObj, target, position, x, y).build(), viewCenter);	
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Differs from insertGroupPanel only by passing target_kind, which selects the builder's
	 * four-argument constructor instead of the three-argument one.
	 */
	public Vector addGroupPanel(ActionManagerForService actionManager, Object report, Object target, Object owner, int target_kind, ReportViewCenter viewCenter) {
		try {
			if (actionManager == null) {
				return new InsertGroupPanelActionBuilder(report, target, owner, target_kind).build().doAction();
			} else {
				return actionManager.doAction(new InsertGroupPanelActionBuilder(report, target, owner, target_kind).build(), viewCenter);
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public Vector insertGroupPanel(ActionManagerForService actionManager, Object report, Object target, Object owner, ReportViewCenter viewCenter) {
		try {
			if (actionManager == null) {
				return new InsertGroupPanelActionBuilder(report, target, owner).build().doAction();
			} else {
				return actionManager.doAction(new InsertGroupPanelActionBuilder(report, target, owner).build(), viewCenter);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public Vector insertDetailPanel(ActionManagerForService actionManager, Object report, Object target, Object owner, int position, ReportViewCenter viewCenter) {
		try {
			if (actionManager == null) {
				return new InsertDetailPanelActionBuilder(report, target, owner, position).build().doAction();
			} else {
				return actionManager.doAction(new InsertDetailPanelActionBuilder(report, target, owner, position).build(), viewCenter);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * kind, x and y fill the position, x and y slots of insertOtherObject, in that order.
	 */
	public Vector insertDBField(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int kind, int x, int y, ReportViewCenter viewCenter) {
		return insertOtherObject(actionManager, report, selectedObj, target, kind, x, y, viewCenter);
	}

	/**
	 * The three field vectors reach the builder unchanged; this method does not check that their
	 * lengths match.
	 */
	public Vector insertFieldsInDetailPanel(ActionManagerForService actionManager, Object report, Object obj, Object detailPanel, Object page, 
			Vector fieldList, Vector fieldPositionList, Vector fieldAlignList, ReportViewCenter viewCenter) {
		try {
			if (actionManager == null) {
				return new InsertFieldsInDetailBuilder(report, obj, detailPanel, page, fieldList, fieldPositionList, fieldAlignList).build().doAction();
			} else {
				return actionManager.doAction(new InsertFieldsInDetailBuilder(report, obj, detailPanel, page, fieldList, fieldPositionList, fieldAlignList).build(), viewCenter);
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * The five lists are parallel and read by the same index i, with insertObjectList deciding the
	 * count, so each other list needs at least that many entries or an exception turns the result
	 * into null. Per index the parent goes into the selectedObj slot, the inserted object into
	 * target, then position, top into x and width into y.
	 */
	public Vector insertObjectsInDifferentParents(ActionManagerForService actionManager, Object report, Vector parentObjectList, Vector insertObjectList, IntVector insertPositionList, 
				IntVector topObjectList, IntVector widthObjectList, ReportViewCenter viewCenter) {
		Vector result = new Vector();
		try {
			// Each element is inserted and applied on its own; if one insert fails, its null
			// result makes addAll throw NullPointerException, the catch returns null, and the
			// elements already inserted stay in place.
			if (actionManager == null) {
				for (int i=0; i<insertObjectList.size(); i++) {
					result.addAll(insertOtherObject(actionManager, report, parentObjectList.get(i), insertObjectList.get(i), insertPositionList.elementAt(i), 
							topObjectList.elementAt(i), widthObjectList.elementAt(i), viewCenter));
				}
				return result;
			} else {
				// Every action is built before any is submitted, so an exception while building
				// means nothing is passed to the manager; for two objects this yields two actions
				// sent in one doAction call.
				Vector actionList = new Vector();
				for (int i=0; i<insertObjectList.size(); i++) {
					actionList.add(new InsertOtherObjectActionBuilder(report, parentObjectList.get(i), insertObjectList.get(i), insertPositionList.elementAt(i), 
							topObjectList.elementAt(i), widthObjectList.elementAt(i)).build());
				}
				
				// With an empty insertObjectList the manager is never called and an empty Vector
				// comes back.
				if(actionList.size()>0){
					return actionManager.doAction(actionList, viewCenter);
				}else{
					return result;
				}
			}
		} catch (Exception e) {
		}
		// Reached only after an exception was caught in either branch.
		return null;
	}

	public Vector insertCrosstable(ActionManagerForService actionManager, Object report, Object selectedObj, 
					Object target, int position, int x, int y,ReportViewCenter viewCenter){
		return insertOtherObject(actionManager, report, selectedObj, target, position, x, y, viewCenter);
	}
	
	public Vector insertTable(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int position, int x, int y, ReportViewCenter viewCenter){
		return insertOtherObject(actionManager, report, selectedObj, target, position, x, y, viewCenter);
	}
	
	public Vector insertTabula(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int position, int x, int y, ReportViewCenter viewCenter){
		return insertOtherObject(actionManager, report, selectedObj, target, position, x, y, viewCenter);
	}
	
	public Vector insertChart(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int position, int x, int y, ReportViewCenter viewCenter){
		return insertOtherObject(actionManager, report, selectedObj, target, position, x, y, viewCenter);
	}

	public Vector insertParagraph(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int position, int x, int y, ReportViewCenter viewCenter){
		return insertOtherObject(actionManager, report, selectedObj, target, position, x, y, viewCenter);
	}

	public Vector insertLabel(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int position, int x, int y, ReportViewCenter viewCenter){
		return insertOtherObject(actionManager, report, selectedObj, target, position, x, y, viewCenter);
	}
	
	/**
	 * Shapes and maps are inserted with x and y sent as 0.
	 */
	public Vector insertArcSharp(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int position, ReportViewCenter viewCenter){
		return insertOtherObject(actionManager, report, selectedObj, target, position, 0, 0, viewCenter);
	}
	
	public Vector insertOvalSharp(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int position, ReportViewCenter viewCenter){
		return insertOtherObject(actionManager, report, selectedObj, target, position, 0, 0, viewCenter);
	}
	
	public Vector insertRoundBoxSharp(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int position, ReportViewCenter viewCenter){
		return insertOtherObject(actionManager, report, selectedObj, target, position, 0, 0, viewCenter);
	}
	
	public Vector insertPicture(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int position, int x, int y, ReportViewCenter viewCenter){
		return insertOtherObject(actionManager, report, selectedObj, target, position, x, y, viewCenter);
	}
	
	public Vector insertMap(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int position, ReportViewCenter viewCenter){
		return insertOtherObject(actionManager, report, selectedObj, target, position, 0, 0, viewCenter);
	}
	
	public Vector insertBarcode(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int position, int x, int y, ReportViewCenter viewCenter){
		return insertOtherObject(actionManager, report, selectedObj, target, position, x, y, viewCenter);
	}

	/**
	 * Shared endpoint for every typed inserter and for the direct branch of the batch method;
	 * position, x and y reach the builder in the order they arrive, which is why callers that
	 * reuse these slots for kind, top or width must keep that order.
	 */
	private Vector insertOtherObject(ActionManagerForService actionManager, Object report, Object selectedObj, Object target, int position, int x, int y, ReportViewCenter viewCenter){
		try {
			if (actionManager == null) {
				return new InsertOtherObjectActionBuilder(report, selectedObj, target, position, x, y).build().doAction();			
			} else {
				return actionManager.doAction(new InsertOtherObjectActionBuilder(report, selectedObj, target, position, x, y).build(), viewCenter);
			}
		} catch (Exception e) {
		}
		return null;
	}
}
