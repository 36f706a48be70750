/*
 * Builds the drill edit for a cross table. build describes the new header level as a CTHdFldInfo
 * and queues a CrosstableAction that resets the column or row header at depth with it. When a
 * filter was given, it also queues a DataContainerFilterAction that sets the filter as the cross
 * table's drill filter. The constructor checks the filter by converting it, so a bad one fails
 * before any step exists.
 */
package jet.reportLogic.builder;

import java.util.Hashtable;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptCTCrossTab;
import jet.report.filter.convert.CvIExpression;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportLogic.action.DataContainerFilterAction;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportset.JetRptReport;

/**
 * Drills a header level of a cross table to another column: the column (isXheader) or row
 * header at depth is set anew from column (a mapping name) or blColumnName (a business logic
 * column), titled title, with the properties given (property name to value); the cross table
 * gets filter as its drill filter.
 */
public class DrillCrosstabToOtherActionBuilder extends DrillingActionBuilder {

	private JetRptReport report;
	private JetRptCTCrossTab crosstab;
	private boolean isXheader;
	private int depth;
	private String title;
	private String column;
	private String blColumnName;
	private Hashtable properties;
	private IExpression filter;

	/**
	 * The filter is checked here: one that can't be kept in a report fails with
	 * ConditionException.
	 */
	public DrillCrosstabToOtherActionBuilder(Object report, Object crosstab, boolean isXheader, int depth,
			String title, String column, String blColumnName, Hashtable properties, IExpression filter)
			throws ConditionException {
		super(13);
		this.report = (JetRptReport)report;
		this.crosstab = (JetRptCTCrossTab)crosstab;
		this.isXheader = isXheader;
		this.depth = depth;
		this.title = title;
		this.column = column;
		this.blColumnName = blColumnName;
		this.properties = properties;
		this.filter = filter;
		if (filter != null)
			new CvIExpression().cvIExpresstion(filter);
	}

	public Action build() {
		// A null title becomes the empty string; the header info is built from the mapping name,
		// and the business logic column is set on it afterwards.
		CTHdFldInfo info = new CTHdFldInfo(this.column, this.isXheader, this.title == null ? "" : this.title);
		info.blColumnName = this.blColumnName;
		if (this.properties != null)
			info.setProperties(this.properties);
		CrosstableAction action = new CrosstableAction();
		if (this.isXheader)
			action.prepareToResetColumn(this.crosstab, info, this.depth);
		else
			action.prepareToResetRow(this.crosstab, info, this.depth);
		getAction().addAtomicAction(action);
		// Without a filter the edit only resets the header level, and the cross table's drill
		// filter is left as it was.
		if (this.filter != null) {
			DataContainerFilterAction filterAction = new DataContainerFilterAction();
			filterAction.prepareToSetDrill(this.crosstab, this.filter);
			getAction().addAtomicAction(filterAction);
		}
		return getAction();
	}
}
