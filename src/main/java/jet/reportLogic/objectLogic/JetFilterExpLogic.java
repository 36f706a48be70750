/*
 * Declares access to the filters a data container keeps: its browser filter, read and written as a
 * JetFilterExpression for one container kind at a time, and its drill filter, which can only be
 * read.
 */
package jet.reportLogic.objectLogic;

import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptDataContainer;
import jet.report.filter.JetFilterExpression;

/**
 * The filters of a data container in their stored form (JetFilterExpression), beside the
 * IExpression form of DataContainerLogic. The data container logics implement both.
 */
public interface JetFilterExpLogic {

	/**
	 * The browser filter of dct for the given container kind (as
	 * DataContainerLogic.IEXPRESSION_BROWSER_FILTER), or null.
	 */
	public JetFilterExpression getBrowserJetFilterExpression(JetRptDataContainer dct, int container);

	/**
	 * The container argument picks the container kind in the same way as in the getter.
	 */
	public void setBrowserJetFilterExpression(JetRptDataContainer dct, JetFilterExpression exp, int container);

	/**
	 * The drill filter of dct, or null.
	 */
	public IExpression getDrillJetFilterExpression(JetRptDataContainer dct);
}
