/*
 * Turns report-editing requests into Action objects and runs them, either directly or through an
 * ActionManagerForService. Each public method passes its arguments to one or more builders, then
 * hands the result to runAction, or, in a few methods that gather a list, to runActions. No
 * instance state is kept between calls. When a manager is given, running goes through its doAction
 * overloads, and the ReportViewCenter form is picked only for a non-null center; without a
 * manager, each action's own doAction runs. The drill methods filter the returned vector by
 * element type, so callers get back only the report objects of the kind they asked for.
 */
package jet.reportLogic.service;

import chart.ChartDefinition;

import com.mirevo.util.JRLog;

import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSortContainer;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.convert.CvJetExpression;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.ActionException;
import jet.reportLogic.builder.AddTableGroupBuilder;
import jet.reportLogic.builder.AppendTabulaColumnBuilder;
import jet.reportLogic.builder.AppendTabulaRowBuilder;
import jet.reportLogic.builder.ApplyCSSStyleActionBuilder;
import jet.reportLogic.builder.ChangeTabulaCellHeightBuilder;
import jet.reportLogic.builder.ChangeTabulaCellWidthBuilder;
import jet.reportLogic.builder.ChangeTabulaTotalHeightBuider;
import jet.reportLogic.builder.ChangeTabulaTotalWidthBuilder;
import jet.reportLogic.builder.ConvertToCTActionBuilder;
import jet.reportLogic.builder.ConvertToChartActionBuilder;
import jet.reportLogic.builder.ConvertToTableActionBuilder;
import jet.reportLogic.builder.DeleteTabulaColumnBuilder;
import jet.reportLogic.builder.DeleteTabulaColumnGroupBuilder;
import jet.reportLogic.builder.DeleteTabulaRowBuilder;
import jet.reportLogic.builder.DeleteTabulaRowGroupBuilder;
import jet.reportLogic.builder.DrillCrosstabToOtherActionBuilder;
import jet.reportLogic.builder.DrillGroupToOtherActionBuilder;
import jet.reportLogic.builder.DrillToDetailActionBuilder;
import jet.reportLogic.builder.FormatChartObjectBuilder;
import jet.reportLogic.builder.GoDownActionBuilder;
import jet.reportLogic.builder.GoToActionBuilder;
import jet.reportLogic.builder.GoToDetailActionBuilder;
import jet.reportLogic.builder.GoUpActionBuilder;
import jet.reportLogic.builder.HideTableColumnBuilder;
import jet.reportLogic.builder.HideTableColumnsBuilder;
import jet.reportLogic.builder.InsertCTAggregationsBuilder;
import jet.reportLogic.builder.InsertCTColumnsBuilder;
import jet.reportLogic.builder.InsertCTRowsBuilder;
import jet.reportLogic.builder.InsertTableClmBuilder;
import jet.reportLogic.builder.InsertTableGroupBuilder;
import jet.reportLogic.builder.InsertTableRowBuilder;
import jet.reportLogic.builder.InsertTabulaColumnBuilder;
import jet.reportLogic.builder.InsertTabulaRowBuilder;
import jet.reportLogic.builder.LinkToDetailActionBuilder;
import jet.reportLogic.builder.MergeTableCellsBuilder;
import jet.reportLogic.builder.MergeTabulaCellsBuilder;
import jet.reportLogic.builder.MoveCTAggregationsBuilder;
import jet.reportLogic.builder.MoveCTColumnsBuilder;
import jet.reportLogic.builder.MoveCTRowsBuilder;
import jet.reportLogic.builder.MoveObjectsInSamePanelBuilder;
import jet.reportLogic.builder.MoveObjectsToActionBuilder;
import jet.reportLogic.builder.MoveTableColumnsBuilder;
import jet.reportLogic.builder.MoveTabulaColumnGroupBuilder;
import jet.reportLogic.builder.MoveTabulaRowGroupBuilder;
import jet.reportLogic.builder.PivotCrossTabActionBuilder;
import jet.reportLogic.builder.PivotGroupActionBuilder;
import jet.reportLogic.builder.PivotTableActionBuilder;
import jet.reportLogic.builder.PivotTableGroupActionBuilder;
import jet.reportLogic.builder.RemoveCTAggregationsBuilder;
import jet.reportLogic.builder.RemoveCTColumnsBuilder;
import jet.reportLogic.builder.RemoveCTRowsBuilder;
import jet.reportLogic.builder.RemoveTableColumnsBuilder;
import jet.reportLogic.builder.RemoveTableGroupBuilder;
import jet.reportLogic.builder.RemoveTableRowsBuilder;
import jet.reportLogic.builder.ResetCTAggregationsBuilder;
import jet.reportLogic.builder.ResetCTColumnsBuilder;
import jet.reportLogic.builder.ResetCTRowsBuilder;
import jet.reportLogic.builder.ResetCTSpecialAggsBuilder;
import jet.reportLogic.builder.ResizeChartBuilder;
import jet.reportLogic.builder.ResizeCrosstableBuilder;
import jet.reportLogic.builder.ResizeObjectsActionBuilder;
import jet.reportLogic.builder.ResizeSectionObjectBuilder;
import jet.reportLogic.builder.ResizeTableBuilder;
import jet.reportLogic.builder.ResizeTableClmWidthBuilder;
import jet.reportLogic.builder.ResizeTableRowHeightBuilder;
import jet.reportLogic.builder.ResizeTabulaBuilder;
import jet.reportLogic.builder.SetBrowserFilterActionBuilder;
import jet.reportLogic.builder.SetBrowserSortActionBuilder;
import jet.reportLogic.builder.SetCTAggFieldHeightBuilder;
import jet.reportLogic.builder.SetCTAggFieldWidthBuilder;
import jet.reportLogic.builder.SetCTAggTitleHeightBuilder;
import jet.reportLogic.builder.SetCTAggTitleWidthBuilder;
import jet.reportLogic.builder.SetCTClmheaderDBFieldHeightBuilder;
import jet.reportLogic.builder.SetCTRowHeaderDBFieldWidthBuilder;
import jet.reportLogic.builder.SetDataContainerFilterActionBuilder;
import jet.reportLogic.builder.SetDataSetFilterActionBuilder;
import jet.reportLogic.builder.SetTableClmsWidthBuilder;
import jet.reportLogic.builder.SetTableHorizontalBuilder;
import jet.reportLogic.builder.SetTableRowsHeightBuilder;
import jet.reportLogic.builder.SetTabulaBorderSpacingBuilder;
import jet.reportLogic.builder.SetTabulaClmGridWidthBuilder;
import jet.reportLogic.builder.SetTabulaRowGridHeightBuilder;
import jet.reportLogic.builder.ShowTableColumnBuilder;
import jet.reportLogic.builder.ShowTableColumnsBuilder;
import jet.reportLogic.builder.SplitTabulaBuilder;
import jet.reportLogic.builder.UnMergeTableBuilder;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportLogic.objectLogic.JetFilterExpLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.util.IntVector;

/**
 * Front end for report edits. Each public method builds one Action, or a list of them, from its
 * arguments and runs it through runAction or runActions. Builder failures are either wrapped in
 * ActionException, rethrown as ConditionException, or logged with null returned, depending on the
 * method. Failures while running are always logged and give null.
 */
public class EditObjectService {
	
	/**
	 * Direction codes 96 to 99. They never share a value with the corner codes 1 to 4 declared
	 * below.
	 */
	public static final int DIRECTION_FORESIDE = 99;
	public static final int DIRECTION_BACKSIDE = 98;	
	public static final int DIRECTION_UPSIDE = 97;
	public static final int DIRECTION_UNDERSIDE = 96;

	/**
	 * Corner codes numbered clockwise from the left upper corner: left-up 1, right-up 2,
	 * right-under 3, left-under 4.
	 */
	public static final int LEFT_UPSIDE_POINT = 1;
	public static final int LEFT_UNDERSIDE_POINT = 4;
	public static final int RIGHT_UPSIDE_POINT = 2;
	public static final int RIGHT_UNDERSIDE_POINT = 3;


	/**
	 * Runs one action and returns its result vector. Without a manager the action's own doAction
	 * runs; with one, the manager runs it. Any exception from running is logged and turned into
	 * null, so a caller cannot tell a failed run from an action that itself returned null.
	 */
	private Vector runAction(ActionManagerForService aParent, Action aAction,
			ReportViewCenter aCenter) {
		if (aParent == null) {
			try {
				return aAction.doAction();
			} catch (Exception e) {
				JRLog.trace(5, e);
			}
		} else {
			try {
				// A null center selects the manager overload without a view center. When there is
				// no manager, aCenter is not used at all.
				if (aCenter == null) {
					return aParent.doAction(aAction);
				} else {
					return aParent.doAction(aAction, aCenter);
				}
			} catch (Exception e) {
				JRLog.trace(5, e);
			}
		}
		// Reached only after a caught exception, since every successful path returns earlier.
		return null;		
	}

	/**
	 * List form of runAction. Without a manager the actions run one by one in list order and only
	 * the last result is kept. With a manager the whole list goes to its list overload of doAction
	 * in one call.
	 */
	private Vector runActions(ActionManagerForService aParent, Vector aActions,
			ReportViewCenter aCenter) {
		if (aParent == null) {
			// Stays null for an empty list, so an empty list without a manager gives null, the
			// same as a failure.
			Vector r = null;
			for (int i = 0; i < aActions.size(); i++) {
				try {
					r = ((Action) aActions.get(i)).doAction();
				} catch (Exception e) {
					// The first failing action stops the loop. Actions that ran before it are not
					// undone here, and null is returned instead of their results.
					JRLog.trace(5, e);
					return null;
				}
			}
			// Example: three actions returning v1, v2 and v3 give v3; v1 and v2 are dropped.
			return r;
		} else {
			try {
				if (aCenter == null) {
					return aParent.doAction(aActions);
				} else {
					return aParent.doAction(aActions, aCenter);
				}
			} catch (Exception e) {
				JRLog.trace(5, e);
			}
		}

		return null;
	}	
	// -------------------------------------- 页面跳转

	/**
	 * 钻取某个group里面的字段到别的表
	 */
	public Vector goDown(ActionManagerForService aParent, Object aReport,
			Object aDataContainer, Object aParentPanel, ReportViewCenter aCenter,
			GoToInfoCenter aGTInfoCenter, int[] aSelections,
			DbValue[] aSelValues) throws ActionException {
		// A builder failure leaves as ActionException, but a failure while running is logged and
		// returns null. Callers must therefore handle both an exception and a null result.
		Action action = null;
		try {
			// aParentPanel, aSelections and aSelValues go to the builder unchanged. aCenter is
			// given both to the builder and to runAction.
			action = new GoDownActionBuilder(aReport, aDataContainer, aParentPanel, 
					aCenter, aGTInfoCenter, aSelections, aSelValues).build();
		} catch (Exception ex) {
			throw new ActionException(ex);
		}
		return runAction(aParent, action,aCenter);
	}

	/**
	 * GT中钻取某个数据库字段group by里面的字段到别的表
	 */
	public Vector goUp(ActionManagerForService aParent, Object aReport,
			Object aDataContainer, Object aParentPanel, ReportViewCenter aCenter,
			GoToInfoCenter aGTInfoCenter, int[] aSelections,
			DbValue[] aSelValues) throws ActionException {
		// Same flow as goDown, with GoUpActionBuilder. The action is fully built before anything
		// runs, so a build failure stops the call before any action is run.
		Action action = null;
		try {
			action = new GoUpActionBuilder(aReport, aDataContainer, aParentPanel, aCenter,
					aGTInfoCenter, aSelections, aSelValues).build();
		} catch (Exception ex) {
			throw new ActionException(ex);
		}
		return runAction(aParent, action,aCenter);
	}

	/**
	 * 从detail钻到同一Q的group/detail或同一Q的其它App
	 */
	public Vector goToDetail(ActionManagerForService aParent, Object aReport,
			Object aDataContainer, Object aParentObject, ReportViewCenter aCenter,
			GoToInfoCenter aGTInfoCenter, int[] aSelections,
			DbValue[] aSelValues) throws ActionException {
		// Same flow as goDown. The fourth argument here is a parent object rather than a panel,
		// and it is passed to GoToDetailActionBuilder in that position.
		Action action = null;
		try {
			action = new GoToDetailActionBuilder(aReport, aDataContainer, aParentObject, aCenter,
					aGTInfoCenter, aSelections, aSelValues).build();
		} catch (Exception ex) {
			throw new ActionException(ex);
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * group和它的成员/字段钻到同一Q的group/detail或同一Q的其它App
	 */
	public Vector goTo(ActionManagerForService aParent, Object aReport,
			Object aDataContainer, Object aParentPanel, ReportViewCenter aCenter,
			GoToInfoCenter aGTInfoCenter, int[] aSelections,
			DbValue[] aSelValues) throws ActionException {
		// Same flow as goDown, with GoToActionBuilder. resetGoTo also uses this builder, with a
		// null panel and a single selection.
		Action action = null;
		try {
			action = new GoToActionBuilder(aReport, aDataContainer, aParentPanel, aCenter,
					aGTInfoCenter, aSelections, aSelValues).build();
		} catch (Exception ex) {
			throw new ActionException(ex);
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Rebuilds the goto, browser filter and browser sort actions of the given
	 * data container from the initial view.
	 */
	public Vector resetGoTo(ActionManagerForService aParent, Object aReport,
			Object aDataContainer, ReportViewCenter aCenter,GoToInfoCenter aGTInfoCenter) throws ActionException {

		// Every step is collected into v first and all run together at the end, so a failure while
		// building any step throws ActionException before any of them runs. A null aCenter also
		// ends in ActionException, because its initial view is read.
		Vector v = new Vector();
		Action action = null;
		// The goto step passes no panel, the selection index 0 and one null selection value.
		try {
			//goto
			action = new GoToActionBuilder(aReport, aDataContainer, null, aCenter,aGTInfoCenter,
					new int[] { 0 }, new DbValue[] { null }).build();
			v.add(action);

			//browserFilter
			JetObject mRoot = JetObject.getRoot(aCenter.getInitialView());
			// The container is looked up by instance name in the initial view's root, so the
			// filter and sorts below come from the initial state, not from the container being
			// edited. A name missing there ends in an exception that is rethrown as
			// ActionException.
			JetObject mJRObject = mRoot.nameToObject(((JetRptObject)aDataContainer).getInstName());
			JetFilterExpression mFExp = ((JetFilterExpLogic)ObjectLogicFactory.getDataContainerLogic())
				.getBrowserJetFilterExpression((JetRptDataContainer)mJRObject, 4098);	
			// A null filter expression is passed on as a null condition instead of being
			// converted.
			action = new SetBrowserFilterActionBuilder(aReport, aDataContainer, aCenter,mFExp==null? null : 
				(new CvJetExpression()).cvExpression(mFExp)).build();
			v.add(action);

			//browserSort
			action = new SetBrowserSortActionBuilder(aReport,aDataContainer,aCenter,(JetRptSortContainer)null).build();
			// The step with a null sort container is added ahead of the initial ones. The list
			// thus clears the browser sort first, and then applies each sort container of the
			// initial view on top, in child order.
			v.add(action);
			// Children are read from the initial view's container, so sort containers added to the
			// edited container since then are not restored.
			Vector mChildren = ((JetRptDataContainer)mJRObject).getChildren();
			for(int i=0;i < mChildren.size();i ++){
				JetRptObject mJRChildrenobject = (JetRptObject)mChildren.get(i);
				if(mJRChildrenobject instanceof JetRptSortContainer) {
					action = new SetBrowserSortActionBuilder(aReport,
							aDataContainer,
							aCenter,(JetRptSortContainer)mJRChildrenobject).build();
					v.add(action);
				}
			}
			// Group panels are collected from the container being edited, and each one is then
			// matched by instance name in the initial view.
			Vector mLines = new Vector();
			build((JetRptObject)aDataContainer,mLines);
			for(int i=0;i < mLines.size();i ++){
				JetRptGroupPanel mLine = (JetRptGroupPanel)mLines.get(i);
				JetRptGroupPanel mLineJRObject = (JetRptGroupPanel)mRoot.nameToObject(mLine.getInstName());
				// A panel with no same-named match in the initial view gets no sort step from this
				// method.
				if(mLineJRObject != null) {
					// The sort field and order are read from the initial panel, but the action
					// targets the current panel mLine.
					action = new SetBrowserSortActionBuilder(aReport,mLine, aCenter
							,mLineJRObject.sortBy.get()
							,mLineJRObject.sortOrder.get()).build();
					v.add(action);
				}
			}
			
		} catch (Exception ex) {
			throw new ActionException(ex);
		}
		// Runs the goto, filter and sort steps in the order in which they were added to v.
		return runActions(aParent, v,aCenter);
	}

	// Collects the group panels below aObject, also those inside sections and page panels.
	private void build(JetRptObject aObject,Vector aLines){
		Vector mChildren = aObject.getChildren();
		for(int i=0;i < mChildren.size();i ++){
			JetRptObject mJRChildrenObject = (JetRptObject)mChildren.get(i);
			if(mJRChildrenObject instanceof JetRptGroupPanel){
				aLines.add(mJRChildrenObject);
				build(mJRChildrenObject,aLines);
			}
			else if(mJRChildrenObject instanceof JetRptSectionObject)
				build(mJRChildrenObject,aLines);		
			else if(mJRChildrenObject instanceof JetRptSectionPagePanel)
				build(mJRChildrenObject,aLines);
		}
	}

	/**
	 * 钻取group里面的group或detail里面的字段到同一Q的group/detail或同一Q的其它App
	 */
	public Vector linkToDetail(ActionManagerForService aParent, Object aReport,
			Object aDataContainer, ReportViewCenter aCenter, GoToInfoCenter aGTInfoCenter,
		 int[] aSelections, DbValue[] aSelValues)
			throws ActionException {
		// Same build-then-run flow as goDown, but LinkToDetailActionBuilder takes no parent panel.
		Action action = null;
		try {
			action = new LinkToDetailActionBuilder(aReport, aDataContainer, aCenter,aGTInfoCenter,aSelections,aSelValues).build();
		} catch (Exception ex) {
			throw new ActionException(ex);
		}
		return runAction(aParent, action, aCenter);

	}

	// ------------------------------------------ Filter 操作
	public Vector setBrowserFilter(ActionManagerForService aParent,
			Object aReport, Object aDataContainer, ReportViewCenter aCenter,
			IExpression aCond) throws ConditionException, ActionException {
		// Every builder failure, a ConditionException included, reaches the caller wrapped in
		// ActionException. The Object overload further down lets ConditionException through
		// unwrapped.
		Action action = null;
		try {
			action = new SetBrowserFilterActionBuilder(aReport, aDataContainer, aCenter,
					aCond).build();
		} catch (Exception ex) {
			throw new ActionException(ex);
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Applies a sort container to aField. resetGoTo calls the same builder with a null container
	 * ahead of the initial sort containers.
	 */
	public Vector setBrowserSort(ActionManagerForService aParent,
			Object aReport, Object aField, ReportViewCenter aCenter,
			JetRptSortContainer aSortInfo) throws ActionException {
		Action action = null;
		try {
			action = new SetBrowserSortActionBuilder(aReport, aField, aCenter,
					aSortInfo).build();
		} catch (Exception ex) {
			throw new ActionException(ex);
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Variant that names the sort field and passes its order as an int instead of a sort
	 * container. resetGoTo uses this form with values read from the initial group panels.
	 */
	public Vector setBrowserSortByOther(ActionManagerForService aParent,
			Object aReport, Object aField, ReportViewCenter aCenter,
			String sortField, int sortOrder) throws ActionException {
		Action action = null;
		try {
			action = new SetBrowserSortActionBuilder(aReport, aField, aCenter,
					sortField, sortOrder).build();
		} catch (Exception ex) {
			throw new ActionException(ex);
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Runs without a manager, since runAction gets null, so aCenter has no effect on the run. A
	 * ConditionException from the builder is rethrown as it is; any other build failure is logged
	 * and gives null.
	 */
	public Vector setDataSetFilter(Object aDataSet, Object aCondition,
			ReportViewCenter aCenter) throws ConditionException {
		Action action = null;

		try {
			action = new SetDataSetFilterActionBuilder(aDataSet, aCondition).build();
		} catch (ConditionException ex) {
			throw ex;
		} catch (Exception ex) {
			JRLog.trace(5, ex);
			return null;
		}

		return runAction(null, action, aCenter);
	}

	/**
	 * Same as setDataSetFilter except for the extra true builder argument and the lack of a try
	 * block. Any exception from building, not only ConditionException, reaches the caller instead
	 * of becoming null.
	 */
	public Vector setDataSetPreFilter(Object aDataSet, Object aCondition,
			ReportViewCenter aCenter) throws ConditionException {
		Action action = new SetDataSetFilterActionBuilder(aDataSet, aCondition, true).build();
		return runAction(null, action, aCenter);
	}

	/**
	 * A ConditionException from the builder is rethrown, while other build failures are logged and
	 * give null. Running goes through the manager when one is given.
	 */
	public Vector setDataContainerFilter(ActionManagerForService aParent,
			Object aDataContainer, Object aCondition, Object aReport, ReportViewCenter aCenter) throws ConditionException {
		Action action = null;

		try {
			action = new SetDataContainerFilterActionBuilder(aDataContainer, aCondition, aReport)
					.build();
		} catch (ConditionException ex) {
			throw ex;
		} catch (Exception ex) {
			JRLog.trace(5, ex);
			return null;
		}

		return runAction(aParent, action, aCenter);
	}

	/**
	 * Told apart from the other setBrowserFilter by argument order: here the condition is a plain
	 * Object and the center comes last. It uses the data container filter builder with the flags
	 * true and false. A build failure other than ConditionException becomes ActionException here,
	 * where setDataContainerFilter would give null.
	 */
	public Vector setBrowserFilter(ActionManagerForService aParent,
			Object aDataContainer, Object aCondition, Object aReport, ReportViewCenter aCenter)
			throws ConditionException, ActionException {
		Action action = null;

		try {
			action = new SetDataContainerFilterActionBuilder(aDataContainer, aCondition, aReport,
					true, false).build();
		} catch (ConditionException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ActionException(ex);
		}
		return runAction(aParent, action, aCenter);
	}

	// -------------------------------------------------- 位置相关操作

	public Vector moveObjectsInSamePanel(ActionManagerForService aParent,
			Object aReport, Vector aObjects, Hashtable aWidths, int aDx,
			int aDy, boolean aIncreaseContainer, ReportViewCenter aCenter) {
		// aObjects, aWidths, aDx, aDy and aIncreaseContainer go to the builder unchanged. This
		// method adds only the logging of build failures and the choice of runner.
		Action action = null;
		try {
			action = new MoveObjectsInSamePanelBuilder(aReport, aObjects,
					aWidths, aDx, aDy, aIncreaseContainer).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	public Vector moveObjectsToOtherPanel(ActionManagerForService aParent,
			Object aReport, Vector aObjects, Hashtable aWidths, Object aContainer,
			int aIndex, int aDx, int aDy,
			boolean aIncreaseContainer,ReportViewCenter aCenter) {
		// A build failure is logged and gives null, so nothing runs.
		Action action = null;
		try {
			// The builder takes the coordinates before aIndex, the reverse of this
			// method's parameter order.
			action = new MoveObjectsToActionBuilder(aReport, aObjects,
				aWidths, aContainer, aDx, aDy, aIndex, aIncreaseContainer).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	public Vector resizeObjects(ActionManagerForService aParent, Object aReport,
			Vector aObjects, Hashtable aWidths, int aReferencePoint, double aXRatio,
			double aYRatio, boolean aIncreaseContainer,
			ReportViewCenter aCenter) {
		// The ratios and aReferencePoint are passed through unchanged. Any scaling happens inside
		// ResizeObjectsActionBuilder.
		Action action = null;
		try {
			action = new ResizeObjectsActionBuilder(aReport, aObjects, aWidths, aReferencePoint,
					aXRatio, aYRatio, aIncreaseContainer).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	public Vector resizeSectionObject(ActionManagerForService aParent,
			Object aReport, Object aSectionObject, int aReferencePoint, double aXRatio,
			double aYRatio, boolean aIncreaseContainer,
			ReportViewCenter aCenter) {
		// Resizes one section object rather than a list, so no width table is passed.
		Action action = null;
		try {
			action = new ResizeSectionObjectBuilder		(
					aReport, aSectionObject, aReferencePoint, aXRatio, aYRatio, aIncreaseContainer)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	public Vector resizeChart(ActionManagerForService aParent, Object aReport,
			Object aObject, int aReferencePoint, double aXRatio, double aYRatio,
			boolean aIncreaseContainer, ReportViewCenter aCenter) {
		// Same argument shape as resizeCrossTable, resizeTable and resizeTabula; only the builder
		// differs.
		Action action = null;
		try {
			action = new ResizeChartBuilder(aReport, aObject, aReferencePoint, aXRatio,
					aYRatio, aIncreaseContainer).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	public Vector resizeCrossTable(ActionManagerForService aParent,
			Object aReport, Object aCrosstab, int aReferencePoint, double aXRatio,
			double aYRatio, boolean aIncreaseContainer,
			ReportViewCenter aCenter) {
		// A build failure is logged and gives null before anything runs.
		Action action = null;
		try {
			action = new ResizeCrosstableBuilder(aReport, aCrosstab, aReferencePoint, aXRatio,
					aYRatio, aIncreaseContainer).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	public Vector resizeTable(ActionManagerForService aParent, Object aReport,
			Object aTable, int aReferencePoint, double aXRatio, double aYRatio,
			boolean aIncreaseContainer, ReportViewCenter aCenter) {
		// Same flow as resizeChart, with ResizeTableBuilder.
		Action action = null;
		try {
			action = new ResizeTableBuilder(aReport, aTable, aReferencePoint, aXRatio,
					aYRatio, aIncreaseContainer).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Resizes the column's width of the table.
	 * @param aParent, the parent action manager for service
	 */
	public Vector resizeTableColumnWidth(ActionManagerForService aParent,
			Object aReport, Object aTable, int aColumn, int aAmount,
			boolean aIncrease, boolean aIncreaseContainer, boolean aAdjustPage, 
			ReportViewCenter aCenter) {
		// aAmount goes to the builder separately from aIncrease, and aAdjustPage is a further flag
		// that resizeTableRowHeight does not take.
		Action action = null;
		try {
			action = new ResizeTableClmWidthBuilder(aReport, aTable, aColumn, 
					aAmount, aIncrease, aIncreaseContainer, aAdjustPage).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}
	
	public Vector resizeTableRowHeight(ActionManagerForService aParent, Object aReport,
			Object aTable, int aRow, int aAmount, boolean aIncrease, boolean aIncreaseContainer,
			ReportViewCenter aCenter) {
		// Row counterpart of resizeTableColumnWidth, without the page flag.
		Action action = null;
		try {
			action = new ResizeTableRowHeightBuilder(aReport, aTable, aRow, 
					aAmount, aIncrease, aIncreaseContainer).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	public Vector resizeTabula(ActionManagerForService aParent, Object aReport,
			Object aTabular, int aReferencePoint, double aXRatio, double aYRatio,
			boolean aIncreaseContainer, ReportViewCenter aCenter) {
		// Same flow as resizeTable, with ResizeTabulaBuilder.
		Action action = null;
		try {
			action = new ResizeTabulaBuilder(aReport, aTabular, aReferencePoint, aXRatio,
					aYRatio, aIncreaseContainer).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Drills a group to another group and returns the resulting group panels and tables.
	 * @param aParent
	 * @throws ConditionException
	 */
	public Vector drillGroupToOther(ActionManagerForService aParent,
			Object aReport, Object aGroupPanel, String aGroupBy, String aBlColumnName,
			IExpression aFilter, ReportViewCenter aCenter) throws ConditionException {
		// A ConditionException from the builder reaches the caller. Other build failures and a
		// failed run both give null.
		Action action = null;
		Vector v = new Vector();
		try {
			action = new DrillGroupToOtherActionBuilder(aReport, aGroupPanel, aGroupBy, aBlColumnName,
					aFilter).build();
		} catch (ConditionException ex) {
			throw ex;
		} catch (Exception ex) {
			JRLog.trace(5, ex);
			return null;
		}

		Vector mRet = runAction(aParent, action, aCenter);
		if (mRet == null)
			return null;

		// Walks the result from its end, so the kept items come out in reverse order: a result
		// [panelA, other, tableB] gives [tableB, panelA]. Anything that is neither a group panel
		// nor a table is dropped.
		for(int i = mRet.size() - 1; i >= 0; i--){
			if(mRet.get(i) instanceof JetRptGroupPanel || mRet.get(i) instanceof JetRptNewTable){
				v.add(mRet.get(i));
			}
		}

		// An empty vector, not null, means the run worked but produced no group panel or table.
		return v;
	}

	/**
	 * Same as the IExpression form, with the filter given as a value table: each mapping name
	 * must equal its value (null for no filter).
	 */
	public Vector drillGroupToOther(ActionManagerForService aParent,
			Object aField, Object aView, String aGroup, String aOtherGroup,
			Hashtable aValues, ReportViewCenter aCenter) throws ConditionException {
		// Arguments map by position: aField becomes aReport, aView becomes aGroupPanel, aGroup
		// becomes aGroupBy and aOtherGroup becomes aBlColumnName. The table is turned into a
		// filter first, so a ConditionException from that step leaves before any builder is made.
		return drillGroupToOther(aParent, aField, aView, aGroup, aOtherGroup,
				valuesToIExpression(aValues), aCenter);
	}

	/**
	 * Same as the IExpression form, with the filter given as a value table (see drillGroupToOther).
	 */
	public Vector drillCTColumnToOther(ActionManagerForService aParent,
			Object aField, Object aView, boolean aReorder, int aDim,
			String aGroup1, String aGroup2, String aTextGroup,
			Hashtable aOrders, Hashtable aValues, ReportViewCenter aCenter) throws ConditionException {
		// Arguments map by position onto the IExpression form. aView is the crosstab, aReorder the
		// x-header flag and aDim the depth. aGroup1, aGroup2 and aTextGroup are the title, the
		// column and the column name, and aOrders becomes the properties.
		return drillCTColumnToOther(aParent, aField, aView, aReorder, aDim, aGroup1, aGroup2,
				aTextGroup, aOrders, valuesToIExpression(aValues), aCenter);
	}

	/** Equal operator and and-operator of the filter expressions. */
	private static final int OPERATOR_EQUAL = 556793872;
	/**
	 * Both values are set into operatorType of the expressions built in valuesToIExpression.
	 */
	private static final int OPERATOR_AND = 558891010;

	/**
	 * The conditions "name = value" of the table, joined by and; null for a null or empty table.
	 */
	private IExpression valuesToIExpression(Hashtable aValues) throws ConditionException {
		// No filter is signalled with null rather than with an empty expression.
		if (aValues == null || aValues.isEmpty())
			return null;
		JetFilterExpression result = null;
		// Hashtable returns its keys in no fixed order, so the order of the conditions in the
		// chain follows that enumeration.
		java.util.Enumeration names = aValues.keys();
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			jet.report.filter.variable.JetReferenceExpression ref = new jet.report.filter.variable.JetReferenceExpression();
			// The key, whatever its type, becomes the referenced attribute name through
			// String.valueOf.
			ref.attributeName.set(String.valueOf(name));
			jet.report.filter.variable.JetConstantExpression value = new jet.report.filter.variable.JetConstantExpression();
			Object v = aValues.get(name);
			// Values are stored as text through String.valueOf, so an Integer 5 becomes the
			// constant string "5".
			value.value.set(v == null ? null : String.valueOf(v));
			value.isNull.set(v == null);
			// Each entry becomes one binary condition, with the reference as its first operand and
			// the constant as its second.
			JetFilterExpression cond = new jet.report.filter.tuple.JetBinaryConditionExpression();
			cond.operatorType.set(OPERATOR_EQUAL);
			cond.add(ref);
			cond.add(value);
			// The first condition stands alone, and each later one is joined to the chain built so
			// far, nesting to the left. Example: entries a=1, b=2 and c=3 in that enumeration
			// order give ((a = 1 and b = 2) and c = 3).
			if (result == null) {
				result = cond;
			} else {
				JetFilterExpression and = new jet.report.filter.tuple.JetBinaryLogicExpression();
				and.operatorType.set(OPERATOR_AND);
				and.add(result);
				and.add(cond);
				result = and;
			}
		}
		// The tree is built as a JetFilterExpression and converted to an IExpression only once,
		// after the loop.
		return new CvJetExpression().cvExpression(result);
	}

	/**
	 * Drills a crosstab column to another group and returns the resulting crosstabs.
	 */
	public Vector drillCTColumnToOther(ActionManagerForService aParent,
			Object aReport, Object aCrosstab, boolean aIsXheader, int aDepth,
			String aTitle, String aColumn, String aBlColumnName,
			Hashtable aProperties,IExpression aFilter, ReportViewCenter aCenter) throws ConditionException {
		// Same flow as the IExpression form of drillGroupToOther, but only crosstabs are kept from
		// the result.
		Action action = null;
		Vector v = new Vector();
		try {
			action = new DrillCrosstabToOtherActionBuilder(aReport, aCrosstab, aIsXheader,
					aDepth, aTitle, aColumn, aBlColumnName, aProperties, aFilter).build();
		} catch (ConditionException ex) {
			throw ex;
		} catch (Exception ex) {
			JRLog.trace(5, ex);
			return null;
		}

		Vector mRet = runAction(aParent, action, aCenter);
		if (mRet == null)
			return null;

		// Reverse walk again: a result [ct1, x, ct2] gives [ct2, ct1].
		for(int i = mRet.size() - 1; i >= 0; i--){
			if(mRet.get(i) instanceof JetRptCTCrossTab){
				v.add(mRet.get(i));
			}
		}

		return v;

	}

	// ----------------------------------------------- 特殊操作
	/**
	 * Drills to detail and returns the resulting tables.
	 * @param aParent
	 * @throws ConditionException
	 */
	public Vector drillToDetail(ActionManagerForService aParent, Object aReport,
			Object aSource, String[] aDetailFields, String[] aDetailColumns, String[] aDetailFormulas,
			IExpression aFilter,	ReportViewCenter aCenter) throws ConditionException {
		// Detail fields, columns and formulas are passed to the builder as three separate arrays,
		// with no checks in this method.
		Action action = null;
		Vector v = new Vector();
		try {
			action = new DrillToDetailActionBuilder(aReport, aSource, aDetailFields,
					aDetailColumns, aDetailFormulas, aFilter).build();
		} catch (ConditionException ex) {
			throw ex;
		} catch (Exception ex) {
			JRLog.trace(5, ex);
			return null;
		}

		Vector mRet = runAction(aParent, action, aCenter);
		if (mRet == null)
			return null;

		// Keeps only tables, from last to first. An empty vector means the run produced none.
		for(int i = mRet.size() - 1; i >= 0; i--){
			if(mRet.get(i) instanceof JetRptNewTable){
				v.add(mRet.get(i));
			}
		}

		return v;
	}

	/**
	 * aGroup, aTo and aDirection go to the builder unchanged. Build failures are logged and give
	 * null.
	 */
	public Vector pivotGroups(ActionManagerForService aParent, Object aReport,
			Object aGroup, Object aTo, int aDirection, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new PivotGroupActionBuilder(aReport, aGroup, aTo, aDirection).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);

	}

	/**
	 * Pivots the whole crosstab. pivotCTColumns uses the same builder with headers and a level.
	 */
	public Vector pivotCT(ActionManagerForService aParent, Object aReport,
			Object aCrosstab, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new PivotCrossTabActionBuilder(aReport, aCrosstab).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Builds with the header names and the level added, then runs like pivotCT.
	 */
	public Vector pivotCTColumns(ActionManagerForService aParent,
			Object aReport, Object aCrosstab, String[] aHeaders, int aLevel,
			ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new PivotCrossTabActionBuilder(aReport, aCrosstab, aHeaders, aLevel).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * The column range goes to the builder exactly as given.
	 */
	public Vector pivotTableColumns(ActionManagerForService aParent,
			Object aReport, Object aTable, int aStartColumn, int aEndColumn,
			ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new PivotTableActionBuilder(aReport, aTable, aStartColumn, aEndColumn)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Pivots between two groups of a table. aDirection is passed through as given.
	 */
	public Vector pivotTableGroups(ActionManagerForService aParent,
		 Object aReport, Object aTable, Object aGroup1,
			Object aGroup2, int aDirection, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new PivotTableGroupActionBuilder(aReport, aTable, aGroup1, aGroup2, aDirection)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * All chart inputs, the CSS text and its URL flag included, go to one builder here.
	 * formatChart instead adds a separate style action.
	 */
	public Vector convertToChart(ActionManagerForService aParent,
			Object aReport, Object aSource, ChartDefinition aDefinition,
			GroupInfo aCategoryInfo, GroupInfo aSeriesInfo, String aCSS,
			boolean aIsURL, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new ConvertToChartActionBuilder(aReport, aSource, aDefinition,
					aCategoryInfo, aSeriesInfo, aCSS, aIsURL).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Build failures are logged and give null, so a null result can come from either building or
	 * running.
	 */
	public Vector convertToCorsstable(ActionManagerForService aParent,
			Object aReport, Object aSource, CrosstableInfo aCtInfo,
			ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new ConvertToCTActionBuilder(aReport, aSource, aCtInfo).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Same flow as convertToCorsstable, with a TableInfo instead of a CrosstableInfo.
	 */
	public Vector convertToTable(ActionManagerForService aParent,
			Object aReport, Object aSource, TableInfo aTInfo, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new ConvertToTableActionBuilder(aReport, aSource, aTInfo)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Formats the chart and, when a CSS is given, applies it to aPlatform.
	 */
	public Vector formatChart(ActionManagerForService aParent, Object aReport, Object aPlatform, Object aChart,
			Object aOldChart, ChartDefinition aDefinition,ChartDefinition aOldDefinition, 
			GroupInfo aOldCategory, GroupInfo aOldSeries,GroupInfo aCategory,GroupInfo aSeries,
			String aCSS,boolean aIsURL, ReportViewCenter aCenter) {
		// The format action is added first and the style action second. Without a manager, the
		// style is therefore applied after the chart is formatted; with a manager, both go over in
		// one list.
		Vector actions = new Vector(2);

		try {
			actions.add(new FormatChartObjectBuilder(aReport, aPlatform,
					aChart, aOldChart, aDefinition, aOldDefinition, aOldCategory,
					aOldSeries, aCategory, aSeries).build());

			if (aCSS != null) {
				// The style builder takes a list of targets. Here the list holds only aPlatform.
				Vector n = new Vector(1);
				n.add(aPlatform);
				actions.add(new ApplyCSSStyleActionBuilder(aReport, n, aCSS,
						aIsURL).build());
			}
		} catch (Exception e) {
			// A failure while building either action ends the call before any action runs.
			JRLog.trace(5, e);
			return null;
		}
		// Runs through runActions, so without a manager the result is that of the last action. That is
		// the CSS action when aCSS is given.
		return runActions(aParent, actions, aCenter);
	}

	/**
	 * aAggInfo and the position aIdx go to the builder unchanged.
	 */
	public Vector insertCTAggregations(ActionManagerForService aParent,
			Object aReport, Object aCrosstab, Vector aAggInfo, int aIdx,
			ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new InsertCTAggregationsBuilder(aReport, aCrosstab, aAggInfo, aIdx)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Same flow as insertCTAggregations, with column infos and a column index.
	 */
	public Vector insertCTColumns(ActionManagerForService aParent,
			Object aReport, Object aCrosstab, Vector aColInfos, int aClmIndex,
			ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new InsertCTColumnsBuilder(aReport, aCrosstab, aColInfos, aClmIndex)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Same flow as insertCTColumns, for rows.
	 */
	public Vector insertCTRows(ActionManagerForService aParent, Object aReport,
			Object aCrosstab, Vector aRowInfos, int aRowIndex, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new InsertCTRowsBuilder(aReport, aCrosstab, aRowInfos, aRowIndex)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Several source indices move to one target index. The array and the target are passed
	 * unchanged.
	 */
	public Vector moveCTAggregations(ActionManagerForService aParent,
			Object aReport, Object aCrosstab, int[] aAggFromIdx, int aAggToIdx,
			ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new MoveCTAggregationsBuilder(aReport, aCrosstab, aAggFromIdx,
					aAggToIdx).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Same shape as moveCTAggregations, for columns.
	 */
	public Vector moveCTColumns(ActionManagerForService aParent, Object aReport,
			Object aCrosstab, int[] aClmFromIdx, int aClmToIdx, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new MoveCTColumnsBuilder(aReport, aCrosstab, aClmFromIdx, aClmToIdx)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Same shape as moveCTAggregations, for rows.
	 */
	public Vector moveCTRows(ActionManagerForService aParent, Object aReport,
			Object aCrosstab, int[] aRowFromIdx, int aRowToIdx, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new MoveCTRowsBuilder(aReport, aCrosstab, aRowFromIdx, aRowToIdx)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * The indices of the aggregations to remove go to the builder as an int array.
	 */
	public Vector removeCTAggregations(ActionManagerForService aParent,
			Object aReport, Object aCrosstab, int[] aAggIndice, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new RemoveCTAggregationsBuilder(aReport, aCrosstab, aAggIndice).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Same shape as removeCTAggregations, for columns.
	 */
	public Vector removeCTColumns(ActionManagerForService aParent, Object aReport,
			Object aCrosstab, int[] aClmIndice, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new RemoveCTColumnsBuilder(aReport, aCrosstab, aClmIndice).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Same shape as removeCTAggregations, for rows.
	 */
	public Vector removeCTRows(ActionManagerForService aParent, Object aReport,
			Object aCrosstab, int[] aRowIndice, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new RemoveCTRowsBuilder(aReport, aCrosstab, aRowIndice).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * The reset builders take no report argument, only the crosstab, the infos and the two index
	 * lists.
	 */
	public Vector resetCTAggregations(ActionManagerForService aParent,
			Object aCrosstab, Object aInfos, Vector aAggFieldIdx,
			IntVector aAggXMLIdx, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new ResetCTAggregationsBuilder(aCrosstab, aInfos, aAggFieldIdx,
					aAggXMLIdx).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Same four-argument shape as resetCTAggregations.
	 */
	public Vector resetCTColumns(ActionManagerForService aParent, Object aCrosstab,
			Object aInfos, Vector aAggFieldIdx, IntVector aAggXMLIdx,
			ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new ResetCTColumnsBuilder(aCrosstab, aInfos, aAggFieldIdx,
					aAggXMLIdx).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Same four-argument shape as resetCTAggregations.
	 */
	public Vector resetCTRows(ActionManagerForService aParent, Object aCrosstab,
			Object aInfos, Vector aAggFieldIdx, IntVector aAggXMLIdx,
			ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new ResetCTRowsBuilder(aCrosstab, aInfos, aAggFieldIdx,
					aAggXMLIdx).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Same four-argument shape as resetCTAggregations.
	 */
	public Vector resetCTSpecialAggs(ActionManagerForService aParent,
			Object aCrosstab, Object aInfos, Vector aAggFieldIdx,
			IntVector aAggXMLIdx, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new ResetCTSpecialAggsBuilder(aCrosstab, aInfos,
					aAggFieldIdx, aAggXMLIdx).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Both the row depth and the column depth are passed with the height.
	 */
	public Vector setCTAggFieldHeight(ActionManagerForService aParent,
			Object aReport, Object aCrosstab, int aDepthRow,
			int aDepthCol, int aHeight, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new SetCTAggFieldHeightBuilder(aReport, aCrosstab,
				aDepthRow, aDepthCol, aHeight).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Width counterpart of setCTAggFieldHeight, also taking both depths.
	 */
	public Vector setCTAggFieldWidth(ActionManagerForService aParent,
			Object aReport, Object aCrosstab, int aDepthRow,
			int aDepthCol, int aWidth, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new SetCTAggFieldWidthBuilder(aReport, aCrosstab, aDepthRow,
					aDepthCol, aWidth).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * The title height takes only a row depth, while setCTAggTitleWidth takes only a column depth.
	 */
	public Vector setCTAggTitleHeight(ActionManagerForService aParent,
			Object aReport, Object aCrosstab, int aDepthRow, int aHeight, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new SetCTAggTitleHeightBuilder(aReport, aCrosstab, aDepthRow,
					aHeight).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	public Vector setCTAggTitleWidth(ActionManagerForService aParent,
			Object aReport, Object aCrosstab, int aDepthCol, int aWidth, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new SetCTAggTitleWidthBuilder(aReport, aCrosstab, aDepthCol,
					aWidth).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * The column header height takes a column depth. setCTRowHeaderDBFieldWidth is the row
	 * counterpart, taking a row depth.
	 */
	public Vector setCTClmHeaderDBFieldHeight(ActionManagerForService aParent,
			Object aReport, Object aCrosstab, int aDepthCol, int aHeight, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new SetCTClmheaderDBFieldHeightBuilder(aReport, aCrosstab,
					aDepthCol, aHeight).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	public Vector setCTRowHeaderDBFieldWidth(ActionManagerForService aParent,
			Object aReport, Object aCrosstab, int aDepthRow, int aWidth, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new SetCTRowHeaderDBFieldWidthBuilder(aReport, aCrosstab,
					aDepthRow, aWidth).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Adds a new column for tabulars.
	 */
	public Vector appendTabulaColumn(ActionManagerForService aParent, Object aReport,
			Object aTabular, ReportViewCenter aCenter) {
		// The builder gets only the report and the tabular, so no position is passed from here.
		Action action = null;
		try {
			action = new AppendTabulaColumnBuilder(aReport, aTabular).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Adds a new row for tabulars.
	 */
	public Vector appendTabulaRow(ActionManagerForService aParent, Object aReport,
			Object aTabular, ReportViewCenter aCenter) {
		// Row counterpart of appendTabulaColumn.
		Action action = null;
		try {
			action = new AppendTabulaRowBuilder(aReport, aTabular).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Changes the height of the tabulars' cells in a row.
	 * @param aCellId	A cell of the row to be changed.
	 * @param aDelta	The change of the height of this row
	 */
	public Vector changeTabulaCellHeight(ActionManagerForService aParent, Object aReport,
			Object aTabular, int aCellId, int aDelta, ReportViewCenter aCenter) {
		// aCellId and aDelta go to the builder unchanged.
		Action action = null;
		try {
			action = new ChangeTabulaCellHeightBuilder(aReport, aTabular, aCellId, aDelta).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Changes the width of the tabulars' cells in a column.
	 */
	public Vector changeTabulaCellWidth(ActionManagerForService aParent, Object aReport,
			Object aTabular, int aCellId, int aDelta, ReportViewCenter aCenter) {
		// Width counterpart of changeTabulaCellHeight.
		Action action = null;
		try {
			action = new ChangeTabulaCellWidthBuilder(aReport, aTabular, aCellId, aDelta).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Changes the total height of the tabular object.
	 */
	public Vector changeTabulaTotalHeight(ActionManagerForService aParent, 
			Object aTabular, Object aField, int aHeight, ReportViewCenter aCenter) {
		// Unlike the other tabular methods, no report is passed; the builder gets the tabular,
		// aField and the height.
		Action action = null;
		try {
			action = new ChangeTabulaTotalHeightBuider(aTabular, aField, aHeight).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Changes the total width of the tabular object.
	 * @param aWidth		new total width.
	 */
	public Vector changeTabulaTotalWidth(ActionManagerForService aParent, Object aReport, 
			Object aTabular, int aWidth, ReportViewCenter aCenter) {
		// Sets the total width as given.
		Action action = null;
		try {
			action = new ChangeTabulaTotalWidthBuilder(aReport, aTabular, aWidth).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Deletes the specified column of the tabulars.
	 * @param aClmIdx		column index need to be deleted.
	 */
	public Vector deleteTabulaColumn(ActionManagerForService aParent, Object aReport,
			Object aTabular, int aClmIdx, ReportViewCenter aCenter) {
		// Deletes a single column by index. deleteTabulaColumnGroup takes several indices in an
		// IntVector.
		Action action = null;
		try {
			action = new DeleteTabulaColumnBuilder(aReport, aTabular, aClmIdx).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Deletes the specified column group of the tabular.
	 * @param aClmIdx		column indices need to be deleted.
	 */
	public Vector deleteTabulaColumnGroup(ActionManagerForService aParent,
			Object aReport, Object aTabular, IntVector aClmIdx, ReportViewCenter aCenter) {
		// The IntVector of indices is passed to the builder as it is.
		Action action = null;
		try {
			action = new DeleteTabulaColumnGroupBuilder(aReport, aTabular, aClmIdx).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Deletes the specified row of the tabulars.
	 */
	public Vector deleteTabulaRow(ActionManagerForService aParent, Object aReport,
			Object aTabular, int aRowIdx, ReportViewCenter aCenter) {
		// Row counterpart of deleteTabulaColumn.
		Action action = null;
		try {
			action = new DeleteTabulaRowBuilder(aReport, aTabular, aRowIdx).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Deletes the specified row group of the tabular.
	 * @param aRowIdx	the row indices need to be deleted.
	 */
	public Vector deleteTabulaRowGroup(ActionManagerForService aParent,
			Object aReport, Object aTabular, IntVector aRowIdx, ReportViewCenter aCenter) {
		// Row counterpart of deleteTabulaColumnGroup.
		Action action = null;
		try {
			action = new DeleteTabulaRowGroupBuilder(aReport, aTabular, aRowIdx).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Inserts a new column at the specified place for tabulars.
	 */
	public Vector insertTabulaColumn(ActionManagerForService aParent, Object aReport,
			Object aTabular, int aClmIdx, int aInsertFlag, ReportViewCenter aCenter) {
		// aInsertFlag goes to the builder unchanged, together with the column index.
		Action action = null;
		try {
			action = new InsertTabulaColumnBuilder(aReport, aTabular, aClmIdx, aInsertFlag).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Inserts a new row at the specified place for tabulars.
	 */
	public Vector insertTabulaRow(ActionManagerForService aParent, Object aReport,
			Object aTabular, int aRowIdx, int aInsertFlag, ReportViewCenter aCenter) {
		// Row counterpart of insertTabulaColumn.
		Action action = null;
		try {
			action = new InsertTabulaRowBuilder(aReport, aTabular, aRowIdx, aInsertFlag).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Merges some cells to one cell for tabulars.
	 * @param aRectangle		the area of the cells to be merged.
	 */
	public Vector mergeTabulaCells(ActionManagerForService aParent, Object aReport,
			Object aTabular, IntVector aRectangle, ReportViewCenter aCenter) {
		// The rectangle is passed to the builder as an IntVector, unchanged.
		Action action = null;
		try {
			action = new MergeTabulaCellsBuilder(aReport, aTabular, aRectangle).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Moves a column group to below another group.
	 * @param aHostIndices		the host group index.
	 * @param aMovingIndices		the group index which will be moved.
	 */
	public Vector moveTabulaColumnGroup(ActionManagerForService aParent,
			Object aReport, Object aTabular, Object aHostIndices, Object aMovingIndices, ReportViewCenter aCenter) {
		// The host and moving indices are typed as Object here and reach the builder as given.
		Action action = null;
		try {
			action = new MoveTabulaColumnGroupBuilder(aReport, aTabular, aHostIndices, aMovingIndices).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Moves a row group to below another group.
	 * @param aHostIndices	the host group index.
	 * @param aMovingIndices	the group index which will be moved.
	 */
	public Vector moveTabulaRowGroup(ActionManagerForService aParent, Object aReport,
			Object aTabular, Object aHostIndices, Object aMovingIndices, ReportViewCenter aCenter) {
		// Row counterpart of moveTabulaColumnGroup.
		Action action = null;
		try {
			action = new MoveTabulaRowGroupBuilder(aReport, aTabular, aHostIndices, aMovingIndices).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Sets the space between the border of cell and the content.
	 * @param aTabular	the tabular which include the cell
	 */
	public Vector setTabulaBorderSpacing(ActionManagerForService aParent, Object aReport,
			Object aTabular, int aRowIdx, int aClmIdx, ReportViewCenter aCenter) {
		// Only the cell's row and column indices are passed; no spacing value is an argument of
		// this method.
		Action action = null;
		try {
			action = new SetTabulaBorderSpacingBuilder(aReport, aTabular, aRowIdx, aClmIdx).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Sets the specified column grid width.
	 * @param aClmIdx		the column index
	 * @param aWidth		the width you want to set
	 */
	public Vector setTabulaColumnGridWidth(ActionManagerForService aParent, Object aReport, 
			Object aTabular, int aClmIdx, int aWidth, ReportViewCenter aCenter) {
		// The column index and the width go to the builder unchanged.
		Action action = null;
		try {
			action = new SetTabulaClmGridWidthBuilder(aReport, aTabular, aClmIdx, aWidth).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Sets the specified row grid height.
	 * @param aRowIdx		row index
	 * @param aHeight		the height you want to set
	 */
	public Vector setTabulaRowGridHeight(ActionManagerForService aParent, Object aReport,
			Object aTabular, int aRowIdx, int aHeight, ReportViewCenter aCenter) {
		// Row counterpart of setTabulaColumnGridWidth.
		Action action = null;
		try {
			action = new SetTabulaRowGridHeightBuilder(aReport, aTabular, aRowIdx, aHeight).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Splits a cell of the tabular.
	 * @param aTabular	the source Tabular object
	 */
	public Vector splitTabulaCell(ActionManagerForService aParent, Object aReport, Object aTabular, 
			int aCellId, int aRows, int aColumns, ReportViewCenter aCenter) {
		// aRows and aColumns are passed to the builder with the cell id, unchanged.
		Action action = null;
		try {
			action = new SplitTabulaBuilder(aReport, aTabular, aCellId, aRows, aColumns).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Names the new group by string. The overload below takes a group object and a separate group
	 * name.
	 */
	public Vector addTableGroup(ActionManagerForService aParent, Object aReport,
			Object aTable, String aNewGroup, String aFrom, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new AddTableGroupBuilder(aReport, aTable, aNewGroup, aFrom)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Same builder as the string form, with the group object and its name.
	 */
	public Vector addTableGroup(ActionManagerForService aParent, Object aReport,
			Object aTable, Object aGroup, String aFrom, String aGroupName,
			ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new AddTableGroupBuilder(aReport, aTable, aGroup, aFrom, aGroupName)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Single-index form. The int[] overload uses HideTableColumnsBuilder.
	 */
	public Vector hideTableColumn(ActionManagerForService aParent, Object aReport,
			Object aTable, int aClmIdx, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new HideTableColumnBuilder(aReport, aTable, aClmIdx).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Array form of hideTableColumn, built with HideTableColumnsBuilder.
	 */
	public Vector hideTableColumn(ActionManagerForService aParent, Object aReport,
			Object aTable, int[] aClmIndice, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new HideTableColumnsBuilder(aReport, aTable, aClmIndice).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Always passes true as the last builder flag. insertTableColumnsWithData uses the longer
	 * builder form with three true flags.
	 */
	public Vector insertTableColumn(ActionManagerForService aParent,
			Object aReport, Object aTable, int aClm, int aTargetClm,
			ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new InsertTableClmBuilder(aReport, aTable, aClm, aTargetClm, true)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	public Vector insertTableColumnsWithData(ActionManagerForService aParent,
			Object aReport, Object aTable, int aClm, int aTargetClm,
			Vector aName, Vector aAgg, ReportViewCenter aCenter) {
		// One action is built per name, and all of them are built before any runs. A single build
		// failure therefore returns null and inserts none of the columns.
		Vector actions = new Vector();
		Action action = null;
		for (int i = 0; i < aName.size(); i++) {
			try {
				// aName and aAgg are paired by index, so aAgg needs at least as many elements as
				// aName; a shorter aAgg throws inside the try, and the call gives null. Every
				// column uses the same aClm and aTargetClm.
				action = new InsertTableClmBuilder(aReport, aTable, aClm, aTargetClm,
						aName.get(i),aAgg.get(i),true,true, true).build();
				actions.add(action);
			} catch (Exception e) {
				JRLog.trace(5, e);
				return null;
			}
		}

		// An empty aName gives an empty list. Without a manager, runActions returns null for that.
		return runActions(aParent, actions,aCenter);
	}

	/**
	 * The group object, aFrom, aTableColumn and aBaseOrigin go to the builder unchanged.
	 */
	public Vector insertTableGroup(ActionManagerForService aParent, Object aReport,
			Object aTable, Object aGroup, String aFrom, String aTableColumn,
			int aBaseOrigin, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new InsertTableGroupBuilder(aReport, aTable, aGroup, aFrom,
					aTableColumn, aBaseOrigin).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		
		return runAction(aParent, action, aCenter);
	}

	/**
	 * aRow, aSection and aBaseOrigin go to the builder unchanged.
	 */
	public Vector insertTableRow(ActionManagerForService aParent, Object aReport,
			Object aTable, int aRow, int aSection, int aBaseOrigin,
			ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new InsertTableRowBuilder(aReport, aTable, aRow, aSection, aBaseOrigin)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		
		return runAction(aParent, action, aCenter);
	}

	/**
	 * The cells to merge are given as a Vector of cell objects, unlike mergeTabulaCells, which
	 * takes a rectangle.
	 */
	public Vector mergeTableCells(ActionManagerForService aParent, Object aReport,
			Object aTable, Vector aCells, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new MergeTableCellsBuilder(aReport, aTable, aCells).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Several source columns move to aTo, and aDirection is passed as given.
	 */
	public Vector moveTableColumns(ActionManagerForService aParent, Object aReport,
			Object aTable, int[] aFrom, int aTo, int aDirection,
			ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new MoveTableColumnsBuilder(aReport, aTable, aFrom, aTo, aDirection)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * The column indices go to the builder as an int array.
	 */
	public Vector removeTableColumns(ActionManagerForService aParent,
			Object aReport, Object aTable, int[] aColumns, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new RemoveTableColumnsBuilder(aReport, aTable, aColumns).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * The group is given as an object, as in the object form of addTableGroup.
	 */
	public Vector removeTableGroup(ActionManagerForService aParent, Object aReport,
			Object aTable, Object aGroup, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new RemoveTableGroupBuilder(aReport, aTable, aGroup).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * The row indices go to the builder as an int array.
	 */
	public Vector removeTableRows(ActionManagerForService aParent, Object aReport,
			Object aTable, int[] aRow, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new RemoveTableRowsBuilder(aReport, aTable, aRow).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		

		return runAction(aParent, action, aCenter);
	}

	/**
	 * A single width goes to the builder with the whole array of columns.
	 */
	public Vector setTableColumnsWidth(ActionManagerForService aParent, Object aReport,
			Object aTable, int[] aColumns, int aWidth, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new SetTableClmsWidthBuilder(aReport, aTable, aColumns, aWidth)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	public Vector setTableHorizontal(ActionManagerForService aParent, Object aReport,
			Object aTable, boolean aFlag, ReportViewCenter aCenter) {
		// A single action is still wrapped in a list and run through runActions, so a manager receives it
		// through its list form of doAction.
		Vector actions = new Vector(0);
		Action action = null;
		try {
			action = new SetTableHorizontalBuilder(aReport, aTable, aFlag).build();
			actions.add(action);
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runActions(aParent, actions, aCenter);
	}

	/**
	 * A single height goes to the builder with the whole array of rows.
	 */
	public Vector setTableRowsHeight(ActionManagerForService aParent, Object aReport,
			Object aTable, int[] aRowIndex, int aHeight, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new SetTableRowsHeightBuilder(aReport, aTable, aRowIndex, aHeight)
					.build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Single-index form. The int[] overload uses ShowTableColumnsBuilder.
	 */
	public Vector showTableColumn(ActionManagerForService aParent, Object aReport,
			Object aTable, int aClmIdx, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new ShowTableColumnBuilder(aReport, aTable, aClmIdx).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Array form of showTableColumn, built with ShowTableColumnsBuilder.
	 */
	public Vector showTableColumn(ActionManagerForService aParent, Object aReport,
			Object aTable, int[] aClmIndice, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new ShowTableColumnsBuilder(aReport, aTable, aClmIndice).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}
		return runAction(aParent, action, aCenter);
	}

	/**
	 * Takes the cell object to unmerge. A build failure is logged and gives null.
	 */
	public Vector unmergeTableCell(ActionManagerForService aParent, Object aReport,
			Object aTable, Object aCell, ReportViewCenter aCenter) {
		Action action = null;
		try {
			action = new UnMergeTableBuilder(aReport, aTable, aCell).build();
		} catch (Exception e) {
			JRLog.trace(5, e);
			return null;
		}

		return runAction(aParent, action, aCenter);
	}
}
