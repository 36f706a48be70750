/*
 * Declares three things: building a page navigator from an array of fields, attaching it to a
 * target, and moving targets through first, previous, next, last and go-to-N steps. A target can
 * be a table group, table detail, group panel, detail panel or any NavigatorAttacher. Each step is
 * overloaded once per target type and returns an object of the type it was given, so a caller
 * keeps the concrete type without a cast.
 */
package jet.reportLogic.objectLogic;

import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.navigator.JetRptIndexArea;
import jet.report.navigator.JetRptNavigator;
import jet.report.navigator.NavigatorAttacher;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableGroup;

/**
 * The logic of the page navigator.
 */
public interface NavigatorLogic extends DataContainerLogic {

	/**
	 * One overload takes a position; the other takes the fields alone.
	 */
	public JetRptNavigator createNavigator(JetRptField[] fields,int position);
	public JetRptNavigator createNavigator(JetRptField[] fields);
	/**
	 * Works on a navigator that already exists and takes a position, as createNavigator does.
	 */
	public JetRptNavigator appendIndexAreaToNavigator(JetRptNavigator jet,int position);
	public JetRptNavigator attachNavigator(JetRptTableGroup jetGrp,JetRptNavigator navigator);
	public JetRptNavigator attachNavigator(JetRptTableDetail jetDtg,JetRptNavigator navigator);
	public JetRptNavigator attachNavigator(JetRptGroupPanel jetGrp,JetRptNavigator navigator);
	public JetRptNavigator attachNavigator(JetRptDetailPanel jetDtg,JetRptNavigator navigator);
	/**
	 * The general form, beside the four concrete target types.
	 */
	public JetRptNavigator attachNavigator(NavigatorAttacher target,JetRptNavigator navigator);
	public JetRptDetailPanel onNextAction( JetRptDetailPanel jetDtg);
	public JetRptDetailPanel onFirstAction( JetRptDetailPanel jetDtg);
	public JetRptDetailPanel onPreviousAction( JetRptDetailPanel jetDtg);
	public JetRptDetailPanel onLastAction( JetRptDetailPanel jetDtg);
	/**
	 * Only the go-to steps take an index, clickIndex, besides the target.
	 */
	public JetRptDetailPanel onGotoNAction( JetRptDetailPanel jetDtg,int clickIndex);
	public JetRptGroupPanel onFirstAction( JetRptGroupPanel jetGrp);
	public JetRptGroupPanel onPreviousAction( JetRptGroupPanel jetGrp);
	public JetRptGroupPanel onLastAction( JetRptGroupPanel jetGrp);
	public JetRptGroupPanel onNextAction( JetRptGroupPanel jetGrp);
	public JetRptGroupPanel onGotoNAction( JetRptGroupPanel jetGrp,int clickIndex);
	public JetRptTableGroup onFirstAction( JetRptTableGroup jetGrp);
	public JetRptTableGroup onPreviousAction( JetRptTableGroup jetGrp);
	public JetRptTableGroup onLastAction( JetRptTableGroup jetGrp);
	public JetRptTableGroup onNextAction( JetRptTableGroup jetGrp);
	public JetRptTableGroup onGotoNAction( JetRptTableGroup jetGrp,int clickIndex);
	public JetRptTableDetail onFirstAction( JetRptTableDetail jetDtg);
	public JetRptTableDetail onPreviousAction( JetRptTableDetail jetDtg);
	public JetRptTableDetail onLastAction( JetRptTableDetail jetDtg);
	public JetRptTableDetail onNextAction( JetRptTableDetail jetDtg);
	public JetRptTableDetail onGotoNAction( JetRptTableDetail jetDtg,int clickIndex);
	public NavigatorAttacher onNextAction( NavigatorAttacher target);
	public NavigatorAttacher onFirstAction( NavigatorAttacher target);
	public NavigatorAttacher onLastAction( NavigatorAttacher target);
	public NavigatorAttacher onPreviousAction( NavigatorAttacher target);
	public NavigatorAttacher onGotoNAction( NavigatorAttacher target,int clickIndex);
	/**
	 * Sets how many entries an index area shows; the count is an int and the area is returned.
	 */
	public JetRptIndexArea onSetDisplayCount( JetRptIndexArea jetIdx, int dispCount);
}
